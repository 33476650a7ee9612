package com.yf.smart.weloopx.module.device.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.device.registry.DeviceNameRegistry;

import java.util.Locale;

/**
 * The names of the watch the user picked and connected to, and the way back from a name to the
 * watch's address.
 */
public class DeviceAddressCache {

    private static SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences("device_address_cache", Context.MODE_PRIVATE);
    }

    public static void saveSelectedName(String name) {
        prefs().edit().putString("selected_name", name).apply();
    }

    public static void saveDeviceName(String name) {
        prefs().edit().putString("device_name", name).apply();
    }

    /** The address the registry holds for a watch name, or "". */
    public static String getAddressByName(String name) {
        // An empty or null name skips the registry and returns "".
        return TextUtils.isEmpty(name) ? "" : DeviceNameRegistry.getInstance().getAddress(name);
    }

    /** A watch id as shown: upper case, without separators. */
    public static String formatDeviceId(String id) {
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". Locale.US keeps the casing the same under
        // every device locale. id must not be null.
        return id.replace(":", "").toUpperCase(Locale.US);
    }
}
