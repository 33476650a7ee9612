package com.yf.smart.weloopx.core.model.entity.statistics;

/** The sport of one day (one month in a year) of a statistics period. */
public class MotionItemEntity {
    private String date;
    private int distance;
    private int calorie;
    private int duration;
    private int count;

    public String getDate() { return date; }
    /** The chart's value: metres. */
    public int getDistance() { return distance; }
    public int getCalorie() { return calorie; }
    public int getDuration() { return duration; }
    public int getCount() { return count; }
}
