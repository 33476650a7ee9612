/*
 * Reads and writes two developer settings in the private "app_config" preferences: whether the
 * device scan shows its name filter box, and the release type, which only this package can reach.
 * Both setters use apply, so each change is saved in the background rather than before the call
 * returns.
 */
package com.yf.smart.weloopx.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.weloopx.app.WeLoopApplication;

/** The app's hidden developer settings, kept across starts. */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private static final String KEY_DEVICE_FILTER = "device_filter";
    private static final String KEY_RELEASE_TYPE = "release_type";

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Whether the device scan shows its name filter box. */
    public boolean isDeviceFilterEnabled() {
        return prefs().getBoolean(KEY_DEVICE_FILTER, false);
    }

    public void setDeviceFilterEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_DEVICE_FILTER, enabled).apply();
    }

    /**
     * 0 when never set, which AppConfigManager treats as the release build.
     */
    int getReleaseType() {
        return prefs().getInt(KEY_RELEASE_TYPE, 0);
    }

    /**
     * type is a picker position, as AppConfigManager's spinner hands it over.
     */
    void setReleaseType(int type) {
        prefs().edit().putInt(KEY_RELEASE_TYPE, type).apply();
    }

    private static SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }
}
