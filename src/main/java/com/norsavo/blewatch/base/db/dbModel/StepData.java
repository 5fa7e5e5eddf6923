package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Steps, distance and calories of one day from the watch; dataForHour holds the hourly values.
 * Stored through StepData_Table.
 */
public class StepData extends BaseModel {
    public long id;
    public long time;
    public int steps;
    public int distance;
    public int calorie;
    public String dataForHour;
    public String deviceCode;
    public long userId;
    public long updateTime;
}
