package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One workout the watch reports; sportTime is its length, and records without one are dropped.
 */
public class SportData extends BaseModel {
    public int sportTime;
}
