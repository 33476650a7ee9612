/*
 * Builds one request from today's date and todaySteps and posts it to /qqhealth/steps through
 * UserManager; the answer is only logged. todaySteps sums the step counts of the current user's
 * minute records from local midnight to the last second of the day.
 */
package com.yf.smart.weloopx.module.personal.qq.health;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.sport.DeviceMinuteDao;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.lib.util.DurationFormatter;
import com.yf.lib.util.net.ServerResult;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Sends today's step total, from the watch's per-minute records, to QQ Health through the server. */
public class QqHealthSync {

    public void sync() {
        Map<String, String> params = new HashMap<>();
        // The current time in seconds is formatted with DATE_PATTERN, so the date is the one at
        // the moment of sending.
        params.put("date", DurationFormatter.formatSeconds(DurationFormatter.DATE_PATTERN, System.currentTimeMillis() / 1000));
        // todaySteps queries the database on the calling thread before the post is made.
        params.put("steps", String.valueOf(todaySteps()));
        UserManager.getInstance().post("/qqhealth/steps", params, null, ServerResult.class, new CityCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                // The callback captures params, so the log shows the exact date and steps sent.
                Logger.info("QqHealthSync", "steps sent: " + params);
            }

            @Override
            public void onError(int code, String msg) {
                Logger.warn("QqHealthSync", "sync failed: " + code + " " + msg);
            }
        });
    }

    /** Today's step total, from the watch's per-minute records (also what WeChat sport is sent). */
    public static int todaySteps() {
        Calendar day = Calendar.getInstance();
        // Hour, minute and second go to 0; milliseconds are left, but dividing by 1000 drops them,
        // so start is local midnight in whole seconds.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        long start = day.getTimeInMillis() / 1000;
        int steps = 0;
        for (DeviceMinuteEntity minute : new DeviceMinuteDao(WeLoopApplication.getAppContext(),
                UserManager.getInstance().getUserId()).getDeviceMinuteEntities(start, start + 24 * 3600 - 1)) {
            // With no records the loop body never runs and 0 is returned.
            steps += minute.getStep();
        }
        return steps;
    }
}
