/*
 * Holds an activity summary in mutable fields. W4SportDataPackage fills them when it unpacks a
 * block and reads them when it packs one. toString gives a one-line dump of every field for logs.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;

/**
 * The summary of one activity as the watch records it; times in seconds (UTC), distance in metres.
 */
public class W4ActivityEntity implements Serializable {
    private int mode;
    private int subMode;
    /**
     * Stored as long so the block's unsigned 32-bit seconds never turn negative; packing casts
     * back to int, keeping the low 32 bits.
     */
    private long startTimestampInSecond;
    private long endTimestampInSecond;
    /**
     * Active time without pauses, so it can be shorter than end minus start.
     */
    private int sportDurationInSecond;
    private int distance;
    private int calorie;
    /**
     * Both counts come from u16 fields, so unpacked values lie between 0 and 65535.
     */
    private int groupCount;
    private int lapCount;

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public int getSubMode() { return subMode; }
    public void setSubMode(int subMode) { this.subMode = subMode; }
    public long getStartTimestampInSecond() { return startTimestampInSecond; }
    public void setStartTimestampInSecond(long start) { this.startTimestampInSecond = start; }
    public long getEndTimestampInSecond() { return endTimestampInSecond; }
    public void setEndTimestampInSecond(long end) { this.endTimestampInSecond = end; }
    public int getSportDurationInSecond() { return sportDurationInSecond; }
    public void setSportDurationInSecond(int duration) { this.sportDurationInSecond = duration; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getCalorie() { return calorie; }
    public void setCalorie(int calorie) { this.calorie = calorie; }
    public int getGroupCount() { return groupCount; }
    public void setGroupCount(int groupCount) { this.groupCount = groupCount; }
    public int getLapCount() { return lapCount; }
    public void setLapCount(int lapCount) { this.lapCount = lapCount; }

    @Override
    public String toString() {
        // Shows mode and sub mode as one pair, e.g. mode=10/1 for an open-water swim.
        return "mode=" + mode + "/" + subMode + " start=" + startTimestampInSecond + " end=" + endTimestampInSecond
                + " duration=" + sportDurationInSecond + " distance=" + distance + " calorie=" + calorie
                + " laps=" + lapCount + " groups=" + groupCount;
    }
}
