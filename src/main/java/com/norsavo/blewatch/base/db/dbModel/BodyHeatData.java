/*
 * Holds one reading (time, tempData, deviceCode, userId) plus its row id as a DBFlow model.
 * BodyHeatData_Table reads and writes these public fields directly.
 */
package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class BodyHeatData extends BaseModel implements Comparable<BodyHeatData>{
    public long id;
    public long time;
    public int tempData;
    public String deviceCode;
    public long userId;

    public BodyHeatData() {
    }

    public BodyHeatData(long time, int tempData) {
        this.time = time;
        this.tempData = tempData;
    }

    public int animalHeatData(){
        return tempData;
    }

    public long getTime() {
        return time;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Orders by tempData alone, smaller first. Time and id play no part, so two readings with
     * equal tempData compare as 0.
     */
    @Override
    public int compareTo(BodyHeatData o) {
        return this.tempData-o.tempData;
    }
}
