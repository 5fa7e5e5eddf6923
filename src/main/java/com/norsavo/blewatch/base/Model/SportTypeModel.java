/*
 * Pairs two ints, type and sportStr, fixed by the constructor with no setters. The getters read
 * them back and toString prints both.
 */
package com.norsavo.blewatch.base.Model;

public class SportTypeModel {
    private int type;
    private int sportStr;

    public SportTypeModel(int type, int sportStr) {
        this.type = type;
        this.sportStr = sportStr;
    }

    public int getSportStr() {
        return sportStr;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SportTypeModel{" +
                "type=" + type +
                ", sportStr=" + sportStr +
                '}';
    }
}
