/*
 * Exposes a temperature, low and high bounds, a text, an integer code and an icon URL through
 * getters only, and toString prints all six. Nothing in the class assigns the fields, so a plain
 * new Condition() reports 0, 0.0 and null values.
 */
package com.norsavo.blewatch.base.Model;

public class Condition {
    private float temperature;
    private float low;
    private float high;
    private String text;
    private int code;
    private String iconUrl;


    public int getCode() {
        return code;
    }

    public float getHigh() {
        return high;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public float getLow() {
        return low;
    }

    public float getTemperature() {
        return temperature;
    }

    public String getText() {
        return text;
    }


    @Override
    public String toString() {
        return "Condition{" +
                "temperature=" + temperature +
                ", low=" + low +
                ", high=" + high +
                ", text='" + text + '\'' +
                ", code=" + code +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
