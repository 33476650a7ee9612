package com.yf.smart.weloopx.app;

import android.content.Context;

/**
 * How the app's last run ended, kept across starts: -1 means it ended on an error, 0 normal.
 */
public class AppStateManager {
    private static final AppStateManager INSTANCE = new AppStateManager();
    private static final String KEY_STATE = "app_state";

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public int getState() {
        // 0, a normal end, when nothing has been stored yet.
        return prefs().getInt(KEY_STATE, 0);
    }

    public void setState(int state) {
        // commit() writes before returning, so a state set just before the process dies is still
        // saved.
        prefs().edit().putInt(KEY_STATE, state).commit();
    }

    private static android.content.SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }
}
