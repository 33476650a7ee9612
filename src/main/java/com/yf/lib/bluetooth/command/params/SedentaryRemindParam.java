/*
 * Mutable payload for the sedentary-reminder command, whose on/off flag is set on its own while
 * the schedule is copied in one step from a SedentaryRemindResult.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.result.SedentaryRemindResult;

/**
 * 久坐提醒: interval in minutes, step threshold, start and end as minutes of the day.
 */
public class SedentaryRemindParam implements CommandPayload {

    private boolean enabled;
    private int interval;
    private int threshold;
    private int startTime;
    private int endTime;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Copies the interval, the threshold and the start and end minutes of day, but leaves enabled
     * as it was, so setEnabled must be called as well; a null remind throws NullPointerException.
     */
    public void setRemind(SedentaryRemindResult remind) {
        interval = remind.getInterval();
        threshold = remind.getThreshold();
        startTime = remind.getStartTime();
        endTime = remind.getEndTime();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getInterval() {
        return interval;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
