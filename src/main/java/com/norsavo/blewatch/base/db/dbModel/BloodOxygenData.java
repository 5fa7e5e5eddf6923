package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Readings the watch reports, handed to the SDK's observers; not stored here.
 */
public class BloodOxygenData extends BaseModel {
}
