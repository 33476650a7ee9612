package com.yf.smart.weloopx.core.model.entity.sport;

import com.yf.smart.weloopx.R;

/** Today's totals of one sport mode (the watch's record mode): records, time, distance, calories. */
public class SportStatisticEntity {
    public static final int MODE_RUN = 0x01;
    public static final int MODE_SWIM = 0x0A;
    public static final int MODE_STRENGTH = 0x0C;
    /** The modes the tab always lists, in this order; other modes follow when recorded today. */
    public static final int[] DEFAULT_MODES = {MODE_RUN, MODE_SWIM, MODE_STRENGTH};

    private final int mode;
    private int count;
    private int durationInSecond;
    private int distance;
    private int calorie;

    public SportStatisticEntity(int mode) {
        this.mode = mode;
    }

    /** Adds one record's figures. */
    public void add(int durationInSecond, int distance, int calorie) {
        // Each call is one record, so count is the number of calls; the three sums grow by the
        // given figures.
        count++;
        this.durationInSecond += durationInSecond;
        this.distance += distance;
        this.calorie += calorie;
    }

    public static int getModeName(int mode) {
        // Any mode but the three listed, e.g. 0x02, maps to the generic "other" name.
        return mode == MODE_RUN ? R.string.sport_mode_run : mode == MODE_SWIM ? R.string.sport_mode_swim
                : mode == MODE_STRENGTH ? R.string.sport_mode_strength : R.string.sport_mode_other;
    }

    public int getMode() { return mode; }
    public int getCount() { return count; }
    public int getDurationInSecond() { return durationInSecond; }
    public int getDistance() { return distance; }
    public int getCalorie() { return calorie; }
}
