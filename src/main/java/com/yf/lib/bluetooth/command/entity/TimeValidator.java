/*
 * Range checks for clock fields: an hour is valid from 0 to 23 and a minute from 0 to 59.
 */
package com.yf.lib.bluetooth.command.entity;

public class TimeValidator {

    public static boolean isValidHour(int hour) {
        return hour >= 0 && hour < 24;
    }

    public static boolean isValidMinute(int minute) {
        return minute >= 0 && minute < 60;
    }
}
