package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One blood pressure reading: systolic (sbpDate), diastolic (dbpDate) and the heart rate. Stored
 * through BloodPressureData_Table.
 */
public class BloodPressureData extends BaseModel {
    public long id;
    public long time;
    public int sbpDate;
    public int dbpDate;
    public String deviceCode;
    public long userId;
    public int heartRate;
}
