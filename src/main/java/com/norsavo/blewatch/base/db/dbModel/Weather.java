package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A city's weather: elevation is its altitude and weatherList the forecast sent to the watch.
 * Stored through Weather_Table.
 */
public class Weather extends BaseModel {
    public long id;
    public String city;
    public float elevation;
    public String weatherList;
}
