/*
 * Reads the phone's 12- or 24-hour setting through Android's DateFormat and turns it into the
 * watch's code.
 */
package com.yf.smart.weloopx.core.model;

import android.text.format.DateFormat;

import com.yf.smart.weloopx.app.WeLoopApplication;

/** The phone's clock format for the watch: 1 = 12-hour, 0 = 24-hour. */
public class TimeFormatManager {
    private static final TimeFormatManager instance = new TimeFormatManager();

    public static TimeFormatManager getInstance() {
        return instance;
    }

    public int getTimeFormat() {
        // A 24-hour phone gives 0, any other gives 1.
        return DateFormat.is24HourFormat(WeLoopApplication.getAppContext()) ? 0 : 1;
    }
}
