/*
 * Holds an int supported, a public supportGoogleMap string and a nested FirmwareModel newVersion,
 * each read through a getter.
 */
package com.norsavo.blewatch.base.Model;

import java.io.Serializable;

public class UpGradeData implements Serializable {
    private int supported;
    public String supportGoogleMap;

    /**
     * FirmwareModel is Serializable, so serializing this object also serializes the nested version
     * record.
     */
    private FirmwareModel newVersion;

    public FirmwareModel getNewVersion() {
        return newVersion;
    }

    public String getSupportGoogleMap() {
        return supportGoogleMap;
    }

    public int getSupported() {
        return supported;
    }

    @Override
    public String toString() {
        return "UpGradeData{" +
                "supported=" + supported +
                ", supportGoogleMap='" + supportGoogleMap + '\'' +
                ", newVersion=" + newVersion +
                '}';
    }
}
