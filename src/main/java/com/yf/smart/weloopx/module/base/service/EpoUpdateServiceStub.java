/*
 * Fetches EPO data from the server and sends it to one watch: once on an update request, then on a
 * repeating timer, and again on each EVENT_GET_EPO broadcast. onStartCommand stores the device id
 * and the two six-hour counts from the intent, and update and sendEpo read them later. The
 * main-thread handler holds at most one pending update, because every start request and stop
 * removes it first. Any other action leaves the device id null, which turns off the
 * broadcast-driven sends.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.broadcast.EventListener;
import com.yf.lib.bluetooth.command.Command;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.params.DataParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.api.ApiUrls;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps the watch's GPS ephemeris (EPO) fresh: on an update request, and when the watch asks for
 * it, the EPO data of the given number of six-hour blocks is fetched from the server and sent to
 * the watch; while the update is on it repeats every given number of six hours. Cancel stops it.
 */
public class EpoUpdateServiceStub implements ServiceStub, EventListener {
    private static final String TAG = "EpoUpdateServiceStub";
    /**
     * One six-hour block in milliseconds: 6 × 3600 × 1000 = 21,600,000.
     */
    private static final long SIX_HOURS = 6 * 3600 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update = this::update;
    private String deviceId;
    private int periodInSixHour;
    private int durationInSixHour;

    @Override
    public void start(Context context) {
        BroadcastProxy.getInstance().addObserver("EVENT_GET_EPO", this);
    }

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {
        // The old timer goes before the new request is read. Without this, a second update request
        // would leave the first repeat running next to the new one.
        handler.removeCallbacks(update);
        deviceId = null;
        // A start request with any other action ends the update: deviceId stays null and nothing
        // is scheduled.
        if ("com.yf.smart.weloopx.epoupdateservicestub.action_update_epo".equals(intent.getAction())) {
            deviceId = intent.getStringExtra("EXTRA_KEY_DEVICE_ID");
            periodInSixHour = intent.getIntExtra("EXTRA_KEY_GPS_TIME_IN_SIX_HOUR", 0);
            durationInSixHour = intent.getIntExtra("EXTRA_KEY_DURATION_IN_SIX_HOUR", 0);
            update();
        }
    }

    @Override
    public void stop(Context context) {
        BroadcastProxy.getInstance().removeObserver("EVENT_GET_EPO", this);
        handler.removeCallbacks(update);
    }

    @Override
    public void onEvent(String eventType, Object... args) {
        if (deviceId != null) {
            sendEpo(deviceId);
        }
    }

    private void update() {
        sendEpo(deviceId);
        if (periodInSixHour > 0) {
            // Example: periodInSixHour 4 gives 4 × 21,600,000 = 86,400,000 ms, one day. The
            // product is long because SIX_HOURS is long. A period of 0 or less sends once with no
            // repeat.
            handler.postDelayed(update, periodInSixHour * SIX_HOURS);
        }
    }

    private void sendEpo(final String device) {
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) {
                try {
                    // The token is URL-encoded so characters such as & or = cannot break the query
                    // string.
                    String token = URLEncoder.encode(String.valueOf(UserManager.getInstance().getAccessToken()), "UTF-8");
                    return IOUtils.toByteArray(new URL(ApiUrls.get("/epo/data?durationInSixHour=" + durationInSixHour
                            + "&accessToken=" + token)));
                } catch (IOException e) {
                    // A network or read failure gives null, which onPostExecute treats as nothing
                    // to send.
                    Logger.warn(TAG, "no EPO data: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] data) {
                // This runs on the main thread. The data goes to the device captured when sendEpo
                // was called, not to the current deviceId.
                if (data != null) {
                    DataParam param = new DataParam();
                    param.setData(data);
                    new Command(CommandType.sendEpoData, param, null).submitTo(device);
                }
            }
        }.execute();
    }
}
