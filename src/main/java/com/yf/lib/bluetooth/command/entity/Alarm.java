/*
 * An immutable alarm: on/off state, hour, minute and week-day mask.
 */
package com.yf.lib.bluetooth.command.entity;

/**
 * 闹钟: on/off, time of day and the week days (bit 0 Monday ... bit 6 Sunday; 0 = once).
 */
public class Alarm {

    private final boolean run;
    private final int hour;
    private final int minute;
    private final int week;

    /**
     * The constructor checks nothing; callers use isValid to test the hour and minute.
     */
    public Alarm(boolean run, int hour, int minute, int week) {
        this.run = run;
        this.hour = hour;
        this.minute = minute;
        this.week = week;
    }

    public boolean isRun() {
        return run;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getWeek() {
        return week;
    }

    /**
     * Only the hour and minute are checked, through TimeValidator; run and week are not.
     */
    public boolean isValid() {
        return TimeValidator.isValidHour(hour) && TimeValidator.isValidMinute(minute);
    }

    @Override
    public String toString() {
        return "Alarm{" + run + ", " + hour + ":" + minute + ", week=" + week + '}';
    }
}
