package com.yf.lib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date and duration texts in the app's fixed patterns. */
public class DurationFormatter {
    /** The pattern of every date the app stores and sends. */
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    /** A day as one compact key, for comparing days. */
    public static final String DAY_FORMAT = "yyyyMMdd";

    public static DateFormat getDateFormat(String pattern) {
        // A new format per call because SimpleDateFormat is not thread-safe; Locale.US keeps
        // digits ASCII in any device language.
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /** A null text fails like any other unparseable one, with a ParseException. */
    public static Date parse(String text, String pattern) throws ParseException {
        // String.valueOf turns null into "null", which then fails to parse.
        return getDateFormat(pattern).parse(String.valueOf(text));
    }

    public static String format(Date date, String pattern) {
        return getDateFormat(pattern).format(date);
    }

    public static String formatSeconds(String pattern, long seconds) {
        // Seconds to milliseconds; e.g. 86400 is one day after the epoch, shown in the device's
        // time zone.
        return format(new Date(seconds * 1000), pattern);
    }

    public static String convert(String fromPattern, String toPattern, String text) throws ParseException {
        return format(parse(text, fromPattern), toPattern);
    }

    /** Whole minutes from the given time until now; a text that can't be parsed counts as long ago. */
    public static int getElapsedMinutes(String time, DateFormat format) {
        try {
            // e.g. a time 90.5 minutes ago gives 90; a time in the future gives a negative count.
            return (int) ((System.currentTimeMillis() - format.parse(time).getTime()) / 60000);
        } catch (ParseException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** "m:ss" under an hour, "h:mm:ss" from one hour on. */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        // e.g. 3725 s gives h=1, m=2, s=5 and "1:02:05"; 125 s gives "2:05".
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }
}
