package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One SpO2 reading the watch reports (time in epoch seconds, saturation in percent), handed to the
 * SDK's observers; not stored here.
 */
public class BloodOxygenData extends BaseModel {
    public long time;
    public int bloodOxygen;
}
