/*
 * Holds the watch's totals for one minute, with plain getters and setters and no checks. Its
 * fields have the names of the table_w4minute columns in SportDb, where timestamp is the primary
 * key, so there is one row per minute.
 */
package com.yf.lib.sport.entities.sport;

/** The watch's totals for one minute; timestamp in seconds. */
public class DeviceMinuteEntity {
    private long timestamp;
    private int calorie;
    private int distance;
    private int energe;
    private int step;

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public int getCalorie() { return calorie; }
    public void setCalorie(int calorie) { this.calorie = calorie; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getEnerge() { return energe; }
    public void setEnerge(int energe) { this.energe = energe; }
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
}
