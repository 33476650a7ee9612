/*
 * Reads the app's watch settings from the private "app_setting" preferences; nothing here writes
 * them, so unset keys fall back to their defaults.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.weloopx.app.WeLoopApplication;

/** The app's own settings for the watch: its display option and language (-1 = the phone's). */
public class AppSettingManager {
    private static final AppSettingManager instance = new AppSettingManager();

    public static AppSettingManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public int getDisplayOption() {
        // 0 when unset.
        return prefs().getInt("displayOption", 0);
    }

    public int getDeviceLanguageId() {
        // -1 when unset, meaning the watch follows the phone's language.
        return prefs().getInt("deviceLanguageId", -1);
    }
}
