/*
 * Listens for posted notifications and answers a "check running" command broadcast with a status
 * broadcast. A notification goes on only when both preference switches are on and its package is
 * white-listed. push sends the package, title and text to the watch as a postNotification command.
 * While the GATT server is open, push also posts the notification to the ANCS controller under a
 * new uid.
 */
package com.yf.gattlib.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.manager.GattManager;
import com.yf.gattlib.server.service.ancs.AncsService;
import com.yf.gattlib.server.service.ancs.AncsServiceController;
import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.params.DataParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.device.DeviceManager;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The notification listener. It answers the app's check that it runs, and sends each notification
 * of a white-listed app to the watch while the notification switches are on: as a postNotification
 * command ([package, title, text] as UTF-8 lines, at most MAX_DATA bytes) and, while the GATT
 * server is open, to the ANCS service.
 */
public class NLService extends NotificationListenerService {

    private static final String TAG = "NLService";
    /**
     * The cap applies to the UTF-8 bytes of the joined text. A 300-byte notification is cut to its
     * first 240 bytes.
     */
    private static final int MAX_DATA = 240;

    /**
     * A process-wide counter, raised by one for each ANCS post, that gives each notification its
     * uid.
     */
    private static int uid;

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other value of the command extra is ignored.
            if ("check running".equals(intent.getStringExtra("command"))) {
                BroadcastProxy.getInstance().sendBroadcastSafely(new Intent("com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.yf.gattlib.intent.action.NLSERVICE_COMMAND");
        // From Android 13 on, a receiver registered at run time must state its export flag, so it
        // is not exported there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is released here.
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // The two cheap preference checks run before the white-list database query.
        if (!NotificationAccess.isEnabled() || !NotificationPushControl.isEnabled() || !WhiteApp.isWhiteApp(pkg)) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        // A missing title or text becomes an empty string, so the joined line still has three
        // parts.
        String title = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, ""));
        String text = String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, ""));
        push(pkg, title, text);
    }

    /** Sends a notification to the watch, and to the ANCS service while the GATT server is open. */
    public static void push(final String pkg, String title, String text) {
        // An empty title and text give "pkg\n\n" as the data.
        byte[] data = (pkg + "\n" + title + "\n" + text).getBytes(Charset.forName("UTF-8"));
        DataParam param = new DataParam();
        param.setData(Arrays.copyOf(data, Math.min(data.length, MAX_DATA)));
        // The command's outcome is only logged, and a failed send does not stop the ANCS post
        // below.
        DeviceManager.getInstance().sendCommand(CommandType.postNotification, param, new CommandCallbackAdapter() {
            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                Logger.debug(TAG, "notification of " + pkg + ": " + code);
            }
        });
        // Read once, so a server closing midway does not change which service is used.
        AncsService ancs = GattManager.getInstance().getAncsService();
        if (ancs != null) {
            // The watch's MAC address is handed over before posting, and postNotification sends to
            // the Notification Source only when that address is valid.
            ancs.pushMessage(DeviceManager.getInstance().getMacAddress());
            ((AncsServiceController) ancs.getController()).postNotification(++uid, pkg, title, text);
        }
    }
}
