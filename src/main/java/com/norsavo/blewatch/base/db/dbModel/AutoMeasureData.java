package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Which readings the watch takes by itself (heart rate, SpO2, blood pressure, temperature) and
 * every how many minutes. Stored through AutoMeasureData_Table.
 */
public class AutoMeasureData extends BaseModel {
    public long id;
    public boolean heartEnabled;
    public boolean spo2Enabled;
    public boolean bpEnabled;
    public boolean tempEnabled;
    public int interval;
}
