package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One ECG recording; heart holds its samples as text. Stored through EcgData_Table.
 */
public class EcgData extends BaseModel {
    public long id;
    public long time;
    public String heart;
    public String deviceCode;
    public long userId;
}
