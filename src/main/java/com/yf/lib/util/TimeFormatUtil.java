package com.yf.lib.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * Shifts a time given in the pattern (e.g. "06:10" with "HH:mm") by offsetMinutes, wrapping
     * round midnight. An empty or unparseable time gives "".
     */
    public static String formatWithOffset(String time, int offsetMinutes, String pattern) {
        try {
            DateFormat format = DurationFormatter.getDateFormat(pattern);
            Calendar calendar = Calendar.getInstance(Locale.US);
            // A time-only pattern parses onto a fixed day, so crossing midnight only moves the
            // date, which the pattern drops: "06:10" with -400 gives "23:30".
            calendar.setTime(format.parse(time));
            calendar.add(Calendar.MINUTE, offsetMinutes);
            return format.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }
}
