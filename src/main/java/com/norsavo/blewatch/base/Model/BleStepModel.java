/*
 * Accumulates step, distance and calorie totals plus a per-index step map, as a DBFlow BaseModel.
 * The constructor sets the starting values. After that, the set methods for step, distance,
 * calorie and stepInfo add to the stored value instead of replacing it, while setTime overwrites.
 */
package com.norsavo.blewatch.base.Model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.HashMap;

public class BleStepModel extends BaseModel {
    private int step;
    private int distance;
    private int calorie;
    private long time;

    private HashMap<Integer, Integer> stepInfo;

    public BleStepModel(int step, int distance, int calorie, long time, HashMap<Integer, Integer> stepInfo) {
        this.step = step;
        this.distance = distance;
        this.calorie = calorie;
        this.time = time;
        this.stepInfo = stepInfo;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getDistance() {
        return distance;
    }

    public int getStep() {
        return step;
    }

    public HashMap<Integer, Integer> getStepInfo() {
        return stepInfo;
    }

    public long getTime() {
        return time;
    }

    /**
     * Adds rather than assigns: calorie 100 followed by setCalorie(20) gives 120, and a negative
     * argument lowers the total.
     */
    public void setCalorie(int calorie) {
        this.calorie += calorie;
    }

    public void setDistance(int distance) {
        this.distance += distance;
    }

    public void setStep(int step) {
        this.step += step;
    }

    /**
     * Adds value to the entry at index, creating the entry when absent: with stepInfo {3=10},
     * setStepInfo(3, 5) leaves 3=15 and setStepInfo(4, 2) inserts 4=2. It mutates the map passed
     * to the constructor, so that map must not be null.
     */
    public void setStepInfo(int index, int value) {
        if (stepInfo.containsKey(index)) {
            stepInfo.put(index, stepInfo.get(index) + value);
        } else {
            stepInfo.put(index, value);
        }
    }

    public void setTime(long time) {
        this.time = time;
    }
}
