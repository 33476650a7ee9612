/*
 * Holds one alarm's fields, and enableOnceTime stamps a once-alarm with the date it will next
 * ring, worked out from the phone's clock in its default time zone.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** An alarm of the watch as the app keeps it; week 0 = rings once. */
public class AlarmEntity {
    private boolean run;
    private String time;
    private int hour;
    private int minute;
    private int alarmWeek;
    private boolean valid;
    private boolean delete;
    private String msg;

    /** A once-alarm keeps as its message the day it rings next (yyyy-MM-dd). */
    public static void enableOnceTime(AlarmEntity alarm) {
        Calendar next = Calendar.getInstance();
        // next keeps now's seconds and milliseconds; only its hour and minute change, so the two
        // differ only by the alarm's time of day.
        Calendar now = (Calendar) next.clone();
        next.set(Calendar.HOUR_OF_DAY, alarm.hour);
        next.set(Calendar.MINUTE, alarm.minute);
        // The test is !after rather than before, so an alarm for the current minute moves to
        // tomorrow. At 08:30:15, an 08:30 alarm gets tomorrow's date and an 08:31 alarm gets
        // today's.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Locale.US keeps the digits ASCII whatever the phone's language.
        alarm.setMsg(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(next.getTime()));
    }

    public boolean isOnceAlarm() {
        // Only 0 means once; any other week value counts as repeating.
        return alarmWeek == 0;
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getAlarmWeek() {
        return alarmWeek;
    }

    public void setAlarmWeek(int alarmWeek) {
        this.alarmWeek = alarmWeek;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
