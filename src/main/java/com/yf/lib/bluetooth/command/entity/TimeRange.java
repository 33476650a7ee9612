package com.yf.lib.bluetooth.command.entity;

/**
 * 时间段: a start and an end time of day; an end earlier than the start falls on the next day.
 */
public class TimeRange {

    /**
     * All four fields start at 0, so a new range is 00:00-00:00 and isSameTime is true.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public TimeRange setStartHour(int startHour) {
        this.startHour = startHour;
        return this;
    }

    public TimeRange setStartMinute(int startMinute) {
        this.startMinute = startMinute;
        return this;
    }

    public TimeRange setEndHour(int endHour) {
        this.endHour = endHour;
        return this;
    }

    public TimeRange setEndMinute(int endMinute) {
        this.endMinute = endMinute;
        return this;
    }

    /**
     * Copies the times of another range; null leaves this one as it is.
     */
    public TimeRange setPeriod(TimeRange period) {
        if (period != null) {
            // All four times are copied together, so start and end never mix two ranges.
            setStartHour(period.startHour).setStartMinute(period.startMinute)
                    .setEndHour(period.endHour).setEndMinute(period.endMinute);
        }
        return this;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    /**
     * Each bound is TimeValidator's; run normalize first to bring wrapped values back in range.
     */
    public boolean isValid() {
        return TimeValidator.isValidHour(startHour) && TimeValidator.isValidMinute(startMinute)
                && TimeValidator.isValidHour(endHour) && TimeValidator.isValidMinute(endMinute);
    }

    /**
     * Only exact equality counts, e.g. 8:00-8:00; what such a range means is left to the caller.
     */
    public boolean isSameTime() {
        return startHour == endHour && startMinute == endMinute;
    }

    public boolean isAllDay() {
        // Only 00:00-23:59 counts as all day; 00:00-00:00 does not.
        return startHour == 0 && startMinute == 0 && endHour == 23 && endMinute == 59;
    }

    /**
     * Brings each value back into its day range, e.g. 24:00 becomes 00:00.
     */
    public void normalize() {
        // Java's % keeps the sign, so 24 is added before the second %: -1 becomes 23 and 25
        // becomes 1.
        startHour = (startHour % 24 + 24) % 24;
        endHour = (endHour % 24 + 24) % 24;
        // Minutes do not carry into hours, so 10:75 becomes 10:15, not 11:15.
        startMinute = (startMinute % 60 + 60) % 60;
        endMinute = (endMinute % 60 + 60) % 60;
    }

    @Override
    public String toString() {
        return startHour + ":" + startMinute + "-" + endHour + ":" + endMinute;
    }
}
