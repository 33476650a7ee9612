/*
 * Checks whether the app's notification listener service is enabled and answering, and reports the
 * result through StatusListener. register() must run first, since it creates the handler and the
 * status receiver. start() then either reports disabled at once, or broadcasts a check command and
 * arms a 2 s timeout. A status broadcast reports running; a first timeout toggles the service
 * component and retries after 15 s, and a second timeout reports not running.
 */
package com.yf.smart.weloopx.app.entry.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.notification.NLService;
import com.yf.lib.log.Logger;

/**
 * @desc 通知栏开启状态检查
 */
class NLServiceDetector {
    /**
     * True while a check is in flight; start() returns early then, so overlapping calls share one
     * check.
     */
    private boolean running;

    private StatusListener listener;

    private Handler handler;
    private Context context;

    /**
     * Holds CHECKING during the first attempt and NOT_RUNNING during the retry; timeoutTask tells
     * the two apart by it.
     */
    private int status;

    /**
     * On the first timeout the status is set directly rather than through setStatus(), so the
     * listener hears nothing yet and running stays true. The retry's timeout finds NOT_RUNNING,
     * ends the check and reports it.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            logDetector("timeout, status=" + status);
            if (status == NLServiceDetector.STATUS_CHECKING) {
                status = NLServiceDetector.STATUS_NOT_RUNNING;
                toggleService(context);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logDetector("send request after toggling");
                        sendCheckCommand();
                    }
                }, 15 * DateUtils.SECOND_IN_MILLIS);
            } else {
                running = false;
                setStatus(NLServiceDetector.STATUS_NOT_RUNNING);
            }
        }
    };

    /**
     * Check if notification listener service is enabled and running.
     */
    void start() {
        if (running) {
            return;
        }
        if (handler == null) {
            logDetector("handler == null, can not detect");
        }

        running = true;
        status = STATUS_CHECKING;
        if (!isListenerEnabled(context)) {
            running = false;
            Logger.warn("NLServiceDetector", "notification service is disabled");
            setStatus(NLServiceDetector.STATUS_DISABLED);
            return;
        }
        sendCheckCommand();
    }

    void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Register a listener represented by a intent filter to receive the result of detecting.
     */
    void register(Context context) {
        // The handler is bound to the calling thread's looper, so timeouts and the retry run on
        // that thread.
        handler = new Handler();
        this.context = context;
        context.registerReceiver(statusReceiver, new IntentFilter("com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS"));
    }

    /**
     * Unregister the previously registered listener.
     */
    void unregister(Context context) {
        // Pending timeouts are dropped so that no status is delivered after unregistering, and the
        // check ends, so a later start() checks again. The 15 s retry runnable is not removed here.
        context.unregisterReceiver(statusReceiver);
        listener = null;
        this.context = null;
        running = false;
        if (null != handler) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS")) {
                logDetector("receiver, is running");
                handler.removeCallbacks(timeoutTask);
                running = false;
                setStatus(NLServiceDetector.STATUS_RUNNING);
            }
        }
    };


    /**
     * After unregister() the listener is null, so the status is only stored.
     */
    private void setStatus(int newStatus) {
        status = newStatus;
        if (listener != null) {
            listener.onStatusChanged(newStatus);
        }
    }

    /**
     * Disables and then re-enables the NLService component; DONT_KILL_APP keeps the app process
     * from being killed by either change.
     */
    private void toggleService(Context context) {
        Logger.info("NLServiceDetector"," toggleNotificationListenerService() setComponentEnabledSetting");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * True only when this app's package is in the system list of enabled notification listeners.
     */
    private static boolean isListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Any pending timeout is removed before the new one is posted, so at most one timeoutTask
     * waits and each send gets a full 2 s.
     */
    private void sendCheckCommand() {
        Intent command = new Intent("com.yf.gattlib.intent.action.NLSERVICE_COMMAND");
        command.putExtra("command", "check running");
        BroadcastProxy.getInstance().sendBroadcastSafely(command);

        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 2 * DateUtils.SECOND_IN_MILLIS);
    }

    private static void logDetector(String detail) {
        Logger.trace("NLServiceDetector", detail);
    }

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DISABLED = 2;
    public static final int STATUS_NOT_RUNNING = 3;
    /**
     * Only assigned internally; listeners receive RUNNING, DISABLED or NOT_RUNNING.
     */
    public static final int STATUS_CHECKING = 0;

    interface StatusListener {
        void onStatusChanged(int status);
    }
}
