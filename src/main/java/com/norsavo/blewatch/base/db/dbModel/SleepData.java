package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Deep and light sleep of one night from the watch; dataForHour holds the hourly values. Stored
 * through SleepData_Table.
 */
public class SleepData extends BaseModel {
    public long id;
    public long time;
    public int deepTime;
    public int lightTime;
    public String dataForHour;
    public String deviceCode;
    public long userId;
    public long updateTime;
}
