package com.yf.gattlib.notification;

import com.yf.gattlib.manager.GattManager;

/**
 * Whether the notification listener may read the phone's notifications for the watch (kept; on
 * by default).
 */
public class NotificationAccess {

    private static final String KEY = "KEY_NOTIFICATION_ACCESS";

    public static void setEnabled(boolean enabled) {
        // Written with apply, so isEnabled sees the new value at once.
        GattManager.getInstance().putBoolean(KEY, enabled);
    }

    public static boolean isEnabled() {
        // Read on every posted notification, so a change applies to the next one.
        return GattManager.getInstance().getPreferences().getBoolean(KEY, true);
    }
}
