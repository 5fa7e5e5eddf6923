package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A schedule reminder kept on the watch. Stored through ScheduleData_Table.
 */
public class ScheduleData extends BaseModel {
    public long id;
    public String msg;
    public long time;
    public int index;
    public int type;
}
