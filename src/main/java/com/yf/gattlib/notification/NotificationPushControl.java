package com.yf.gattlib.notification;

import com.yf.gattlib.manager.GattManager;

/**
 * Whether notifications are pushed to the watch (kept; on by default).
 */
public class NotificationPushControl {

    private static final String KEY = "KEY_NOTIFICATION_PUSH";

    public static void setEnabled(boolean enabled) {
        GattManager.getInstance().putBoolean(KEY, enabled);
    }

    public static boolean isEnabled() {
        // Read on every posted notification, so a change applies to the next one.
        return GattManager.getInstance().getPreferences().getBoolean(KEY, true);
    }
}
