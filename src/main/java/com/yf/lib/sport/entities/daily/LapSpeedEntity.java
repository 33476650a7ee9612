package com.yf.lib.sport.entities.daily;

import java.io.Serializable;

/** One lap of a swim: its duration and stroke count. */
public class LapSpeedEntity implements Serializable {
    /**
     * Stored as lap.duration and lap.shake_count; list order is kept in lap.idx.
     */
    private int durationInSecond;
    private int shakeCount;

    public LapSpeedEntity(int durationInSecond, int shakeCount) {
        this.durationInSecond = durationInSecond;
        this.shakeCount = shakeCount;
    }

    public int getDurationInSecond() { return durationInSecond; }
    public int getShakeCount() { return shakeCount; }
}
