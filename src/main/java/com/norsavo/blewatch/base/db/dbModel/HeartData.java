package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One heart-rate reading the watch reports (time in epoch seconds, beats per minute), handed to the
 * SDK's observers; not stored here.
 */
public class HeartData extends BaseModel {
    public long time;
    public int heartRate;
}
