package com.yf.smart.weloopx.module.device.module.firewall;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.weloopx.app.WeLoopApplication;

/** Whether incoming calls are identified for the watch, kept across runs. */
public class FirewallManager {
    private static final FirewallManager instance = new FirewallManager();

    public static FirewallManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences("firewall", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean("enabled", enabled).apply();
    }
}
