/*
 * Holds one report row in one of three shapes, chosen by the constructor. The first takes data
 * with time and the sdp, dbp and heart values, the second takes data with time only, and the third
 * takes data with percent and times strings. Fields that a constructor skips keep their defaults,
 * 0 or null.
 */
package com.norsavo.blewatch.base.Model;

public class ReportInfoData {
    private String data;
    private long time;
    private int sdp;
    private int dbp;
    private int heart;
    private String percent;
    private String times;

    public ReportInfoData(String data, long time, int sdp, int dbp, int heart) {
        this.data = data;
        this.time = time;
        this.sdp = sdp;
        this.dbp = dbp;
        this.heart = heart;
    }

    /**
     * sdp, dbp and heart stay 0, and percent and times stay null; setHeart can fill heart
     * afterwards.
     */
    public ReportInfoData(String data, long time) {
        this.data = data;
        this.time = time;
    }

    /**
     * time, sdp, dbp and heart stay 0 in this shape.
     */
    public ReportInfoData(String data, String percent, String times) {
        this.data = data;
        this.percent = percent;
        this.times = times;
    }

    public String getData() {
        return data;
    }

    public int getDbp() {
        return dbp;
    }

    public int getHeart() {
        return heart;
    }

    public String getPercent() {
        return percent;
    }

    public int getSdp() {
        return sdp;
    }

    public long getTime() {
        return time;
    }

    public String getTimes() {
        return times;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns this for chaining: new ReportInfoData("d", 5L).setHeart(72) yields heart 72 with sdp
     * and dbp still 0.
     */
    public ReportInfoData setHeart(int heart) {
        this.heart = heart;
        return this;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ReportInfoData{" +
                "data='" + data + '\'' +
                ", time=" + time +
                ", sdp=" + sdp +
                ", dbp=" + dbp +
                ", heart=" + heart +
                ", percent='" + percent + '\'' +
                ", times='" + times + '\'' +
                '}';
    }
}
