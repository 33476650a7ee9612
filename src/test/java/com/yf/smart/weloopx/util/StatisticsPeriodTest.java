/*
 * Checks the week, month and year date ranges that the statistics pages use. Each helper takes a
 * reference day and an offset in whole periods and returns "yyyy-MM-dd" text or a count. A
 * negative offset goes back in time.
 */
package com.yf.smart.weloopx.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

/** The statistics pages' periods. */
public class StatisticsPeriodTest {

    private static Calendar day(int year, int month, int day) {
        // Locale.US starts weeks on Sunday, which the week test relies on. set changes only the
        // date and keeps the current time of day.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.set(year, month, day);
        return calendar;
    }

    @Test
    public void weekRunsMondayToSundayEvenWhereWeeksStartOnSunday() {
        // The given day is a Sunday. It ends a Monday-to-Sunday week even though the locale would
        // start a new week there, and offset -1 goes back seven days.
        Calendar sunday = day(2024, Calendar.MARCH, 10);
        assertEquals("2024-03-04", WeekDateUtil.getStartDate(sunday, 0));
        assertEquals("2024-03-10", WeekDateUtil.getEndDate(sunday, 0));
        assertEquals("2024-02-26", WeekDateUtil.getStartDate(sunday, -1));
        // The helpers must leave the calendar they are given unchanged.
        assertEquals(10, sunday.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void monthCoversItsDaysFromAnyDayOfTheMonth() {
        // Starting from the 31st, one month ahead is February, and a leap February has 29 days,
        // not an overflow into March.
        Calendar jan31 = day(2024, Calendar.JANUARY, 31);
        assertEquals("2024-02-01", CalendarUtil.getStartDate(jan31, 1));
        assertEquals("2024-02-29", CalendarUtil.getEndDate(jan31, 1));
        assertEquals(29, CalendarUtil.getDayCount(jan31, 1));
        assertEquals("2023-12-31", CalendarUtil.getEndDate(jan31, -1));
    }

    @Test
    public void yearRunsJanuaryToDecember() {
        Calendar calendar = day(2024, Calendar.MARCH, 10);
        // Offset -1 from any day of 2024 gives the whole of 2023, twelve months.
        assertEquals("2023-01-01", YearDateUtil.getStartDate(calendar, -1));
        assertEquals("2023-12-31", YearDateUtil.getEndDate(calendar, -1));
        assertEquals(12, YearDateUtil.getMonthCount(calendar, -1));
    }
}
