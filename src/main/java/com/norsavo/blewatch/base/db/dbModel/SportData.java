package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One workout the watch reports: its sport type (a SyncType value), start time in epoch seconds,
 * length in seconds (sportTime; records without one are dropped), steps, distance and calories.
 */
public class SportData extends BaseModel {
    public int sportType;
    public long time;
    public int sportTime;
    public int steps;
    public int distance;
    public int calorie;
}
