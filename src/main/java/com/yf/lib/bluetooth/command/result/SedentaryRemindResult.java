/*
 * Result for the sedentary reminder that stores its daily period in the inherited TimeRange as
 * separate hours and minutes, but exposes start and end as minutes of the day. setParam copies
 * every value from a SedentaryRemindParam in one chain. SedentaryRemindParam.setRemind copies the
 * schedule back, so the two types can pass a reminder between them.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.params.SedentaryRemindParam;

/**
 * 久坐提醒: interval in minutes, step threshold and the daily period; start and end times are
 * minutes of the day.
 */
public class SedentaryRemindResult extends TimeRange implements CommandResult {

    private boolean enabled;
    /**
     * Defaults of 60 minutes and 50 steps apply until a setter or setParam replaces them.
     */
    private int interval = 60;
    private int threshold = 50;

    public SedentaryRemindResult setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public SedentaryRemindResult setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public SedentaryRemindResult setStartTime(int minuteOfDay) {
        // Splits a minute of day into an hour and a minute, for example 570 becomes 9 and 30; this
        // method does no range check of its own.
        setStartHour(minuteOfDay / 60).setStartMinute(minuteOfDay % 60);
        return this;
    }

    public SedentaryRemindResult setEndTime(int minuteOfDay) {
        setEndHour(minuteOfDay / 60).setEndMinute(minuteOfDay % 60);
        return this;
    }

    public SedentaryRemindResult setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SedentaryRemindResult setParam(SedentaryRemindParam param) {
        // Order matters only in that enabled is set last; each step returns this, so the chain
        // ends on the same object.
        return setInterval(param.getInterval()).setThreshold(param.getThreshold()).setStartTime(param.getStartTime())
                .setEndTime(param.getEndTime()).setEnabled(param.isEnabled());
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
        // Joins the parts back, for example 9 and 30 give 570, so setting then reading any minute
        // from 0 to 1439 returns the same value.
        return getStartHour() * 60 + getStartMinute();
    }

    public int getEndTime() {
        return getEndHour() * 60 + getEndMinute();
    }

    @Override
    public String toString() {
        return "SedentaryRemind{" + enabled + ", " + interval + "min, " + threshold + ", " + super.toString() + '}';
    }
}
