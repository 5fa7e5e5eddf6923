/*
 * Stores one public highBloodPressure flag as a DBFlow BaseModel. The only constructor sets the
 * flag, and toString echoes it.
 */
package com.norsavo.blewatch.base.Model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class HealthyInfo extends BaseModel {
    public boolean highBloodPressure;

    @Override
    public String toString() {
        return "HealthyInfo{" +
                "highBloodPressure=" + highBloodPressure +
                '}';
    }

    public HealthyInfo(boolean highBloodPressure) {

        this.highBloodPressure = highBloodPressure;
    }


}
