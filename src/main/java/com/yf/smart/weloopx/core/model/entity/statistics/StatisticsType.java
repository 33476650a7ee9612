package com.yf.smart.weloopx.core.model.entity.statistics;

/** A statistics period: its level (2 week, 3 month, 4 year) and what it counts. */
public enum StatisticsType {
    MOTION_WEEK(2),
    MOTION_MONTH(3),
    MOTION_YEAR(4);

    private final int level;

    StatisticsType(int level) {
        this.level = level;
    }

    /**
     * Levels run 2 to 4 in declaration order; no constant uses 1.
     */
    public int getLevel() {
        return level;
    }

    /** Every period counts sport records (no sleep data is kept). */
    public boolean isMotion() {
        return true;
    }
}
