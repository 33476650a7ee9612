package com.yf.smart.weloopx.core.model.entity.statistics;

/** The sport of one day (one month in a year) of a statistics period. */
public class MotionItemEntity {
    /**
     * Zero when unset; distance is the only figure kept per item.
     */
    private int distance;

    /** The chart's value: metres. */
    public int getDistance() { return distance; }
}
