package com.yf.smart.weloopx.util;

import com.yf.lib.util.DurationFormatter;

import java.util.Calendar;

/**
 * Weeks run Monday to Sunday whatever the locale's first day. The offset counts weeks from the
 * calendar's own week (0 = that week, -1 = the one before); dates are "yyyy-MM-dd".
 */
public class WeekDateUtil {

    /**
     * The Monday of the week, moved by whole weeks: offset -1 starts 7 days before the current
     * Monday.
     */
    public static String getStartDate(Calendar calendar, int offset) {
        return format(calendar, 7 * offset);
    }

    public static String getEndDate(Calendar calendar, int offset) {
        // Adding 6 days to the Monday gives the Sunday that ends the same week.
        return format(calendar, 7 * offset + 6);
    }

    /** The date the given number of days after the Monday of the calendar's week. */
    private static String format(Calendar calendar, int daysFromMonday) {
        // Works on a copy, so the caller's calendar is never moved.
        Calendar day = (Calendar) calendar.clone();
        // DAY_OF_WEEK: Sunday = 1 ... Saturday = 7, so Monday gives 0 and Sunday 6.
        day.add(Calendar.DAY_OF_MONTH, daysFromMonday - (day.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // Example: a Wednesday has DAY_OF_WEEK 4, (4 + 5) % 7 = 2, so the date goes back 2 days to
        // Monday before daysFromMonday is added.
        return DurationFormatter.format(day.getTime(), DurationFormatter.DATE_PATTERN);
    }
}
