/*
 * Static helpers that turn a statistics type's level and a page offset into chart sizes and period
 * bounds, and that reformat date strings for titles. Level 4 uses the year helpers, level 3 uses
 * CalendarUtil, and other levels fall back to week handling. An offset of 1 yields empty bounds,
 * which StatisticsItemFragment uses to skip loading. isInRange tells whether today falls in a
 * period.
 */
package com.yf.smart.weloopx.module.statistic.date;

import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.util.CalendarUtil;
import com.yf.smart.weloopx.util.WeekDateUtil;
import com.yf.smart.weloopx.util.YearDateUtil;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class StatisticsDateUtil {

    /**
     * Both ends are parsed with DurationFormatter.DATE_PATTERN and rewritten as month and day. A
     * parse failure in either end gives "" instead of throwing, so callers must accept an empty
     * title.
     */
    public static String formatRange(String startDate, String endDate) {
        String result = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DurationFormatter.DATE_PATTERN, Locale.CHINA);
        try {
            result = DurationFormatter.format(simpleDateFormat.parse(startDate), "M月d日") +
                    " - " + DurationFormatter.format(simpleDateFormat.parse(endDate), "M月d日");
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Same parsing as formatRange, but keeps only year and month; "" on failure.
     */
    public static String formatYearMonth(String date) {
        String result = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DurationFormatter.DATE_PATTERN, Locale.CHINA);
        try {
            result = DurationFormatter.format(simpleDateFormat.parse(date), "yyyy年M月");
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Year only; "" when the date cannot be parsed.
     */
    public static String formatYear(String date) {
        String result = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DurationFormatter.DATE_PATTERN, Locale.CHINA);
        try {
            result = DurationFormatter.format(simpleDateFormat.parse(date), "yyyy年");
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Number of bars for the whole period: 7 for level 2, 12 for level 4, otherwise the day count
     * CalendarUtil gives for the offset period.
     */
    public static int getItemCount(Calendar calendar, StatisticsType type, int offset) {
        if (type.getLevel() == 2)   {
            return 7;
        }

        if (type.getLevel() == 4)   {
            return 12;
        }

        return CalendarUtil.getDayCount(calendar, offset);
    }

    /**
     * Differs from getItemCount: level 4 asks YearDateUtil for a month count, level 3 a day count,
     * and every other level, level 2 included, gets 7.
     */
    public static int getSpanCount(Calendar calendar, StatisticsType type, int offset) {
        if (type.getLevel() == 4)   {
            return YearDateUtil.getMonthCount(calendar, offset);
        }

        if (type.getLevel() == 3)   {
            return CalendarUtil.getDayCount(calendar, offset);
        }

        return 7;
    }

    /**
     * Offset 1 returns "" before the type is looked at, for every level.
     */
    public static String getStartDate(Calendar calendar, StatisticsType type, int offset) {
        if (offset == 1)    {
            return "";
        }

        if (type.getLevel() == 4)   {
            return YearDateUtil.getStartDate(calendar, offset);
        }

        if (type.getLevel() == 3)   {
            return CalendarUtil.getStartDate(calendar, offset);
        }

        return WeekDateUtil.getStartDate(calendar, offset);
    }

    /**
     * Mirrors getStartDate branch for branch, so both bounds always come from the same helper.
     */
    public static String getEndDate(Calendar calendar, StatisticsType type, int offset) {
        if (offset == 1)    {
            return "";
        }

        if (type.getLevel() == 4)   {
            return YearDateUtil.getEndDate(calendar, offset);
        }

        if (type.getLevel() == 3)   {
            return CalendarUtil.getEndDate(calendar, offset);
        }

        return WeekDateUtil.getEndDate(calendar, offset);
    }

    public static boolean isInRange(String startDate, String endDate) {
        // Today is pinned to noon and the range is widened to 00:00:00 on the start day and
        // 23:59:59 on the end day. Both ends are inclusive: a range whose end is today still
        // counts as current.
        long now = DateTime.now().withHourOfDay(12).getMillis();
        long start = new DateTime(startDate).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis();
        long end = new DateTime(endDate).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();

        if (now >= start && now <= end) {
            return true;
        }

        return false;
    }
}
