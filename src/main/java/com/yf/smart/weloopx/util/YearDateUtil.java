package com.yf.smart.weloopx.util;

import java.util.Calendar;

/**
 * Years. The offset counts years from the calendar's own year (0 = that year, -1 = the one
 * before); dates are "yyyy-MM-dd".
 */
public class YearDateUtil {

    public static int getMonthCount(Calendar calendar, int offset) {
        // MONTH is zero-based, so the highest month index 11 gives 12 months.
        return calendar.getActualMaximum(Calendar.MONTH) + 1;
    }

    public static String getStartDate(Calendar calendar, int offset) {
        // Only the year number is used; the calendar's month and day never matter.
        return (calendar.get(Calendar.YEAR) + offset) + "-01-01";
    }

    public static String getEndDate(Calendar calendar, int offset) {
        return (calendar.get(Calendar.YEAR) + offset) + "-12-31";
    }
}
