/*
 * Works out one month's length, first date and last date from a base calendar and a month offset,
 * each through firstDay. firstDay works on a clone, so the caller's calendar is never changed.
 */
package com.yf.smart.weloopx.util;

import com.yf.lib.util.DurationFormatter;

import java.util.Calendar;

/**
 * Months. The offset counts months from the calendar's own month (0 = that month, -1 = the one
 * before); dates are "yyyy-MM-dd".
 */
public class CalendarUtil {

    public static int getDayCount(Calendar calendar, int offset) {
        return firstDay(calendar, offset).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String getStartDate(Calendar calendar, int offset) {
        return DurationFormatter.format(firstDay(calendar, offset).getTime(), DurationFormatter.DATE_PATTERN);
    }

    public static String getEndDate(Calendar calendar, int offset) {
        Calendar day = firstDay(calendar, offset);
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        return DurationFormatter.format(day.getTime(), DurationFormatter.DATE_PATTERN);
    }

    private static Calendar firstDay(Calendar calendar, int offset) {
        Calendar day = (Calendar) calendar.clone();
        // Setting the 1st before moving means the result is always the target month's first day,
        // whatever the base day was.
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, offset);
        return day;
    }
}
