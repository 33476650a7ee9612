package com.yf.smart.weloopx.module.device.module.firewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yf.gattlib.notification.NLService;
import com.yf.gattlib.util.ContactUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.HarassVersionManager;

/**
 * Whether incoming calls are identified for the watch, kept across runs: the watch supports it
 * (enabled, set from its features at each sync) and the user has it on (on until switched off).
 */
public class FirewallManager {
    private static final FirewallManager instance = new FirewallManager();

    public static FirewallManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences("firewall", Context.MODE_PRIVATE);
    }

    /**
     * Off by default, until a sync reports that the watch supports it.
     */
    public boolean isEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean("enabled", enabled).apply();
    }

    /**
     * On by default, until the user switches it off.
     */
    public boolean isUserEnabled() {
        return prefs().getBoolean("userEnabled", true);
    }

    public void setUserEnabled(boolean enabled) {
        prefs().edit().putBoolean("userEnabled", enabled).apply();
    }

    /**
     * While identification is on, a ringing call goes to the watch as the caller's contact name, or
     * as its number, marked when it is on the server's list of harassing numbers.
     */
    public static class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Both flags must be on and the number known. Only the ringing state passes, so other
            // phone-state broadcasts do nothing.
            if (!instance.isEnabled() || !instance.isUserEnabled() || TextUtils.isEmpty(number)
                    || !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                return;
            }
            String name = ContactUtils.getContactName(context, number);
            String text = HarassVersionManager.getInstance().isHarassing(number)
                    ? context.getString(R.string.harassing_call, number) : number;
            // An empty contact name falls back to the number as the title.
            NLService.push(context.getPackageName(), name.isEmpty() ? number : name, text);
        }
    }
}
