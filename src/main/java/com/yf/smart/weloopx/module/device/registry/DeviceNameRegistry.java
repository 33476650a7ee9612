package com.yf.smart.weloopx.module.device.registry;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yf.smart.weloopx.app.WeLoopApplication;

import java.util.Map;

/** The names of the watches met, by address, kept across runs. */
public class DeviceNameRegistry {
    private static final DeviceNameRegistry instance = new DeviceNameRegistry();

    public static DeviceNameRegistry getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Looked up on each call; the file is private to the app.
        return WeLoopApplication.getAppContext().getSharedPreferences("device_names", Context.MODE_PRIVATE);
    }

    /** Keeps the alias as the watch's name when one is given, else its advertised name. */
    public void saveDeviceName(String address, String name, String alias) {
        prefs().edit().putString(address, TextUtils.isEmpty(alias) ? name : alias).apply();
    }

    public String getDeviceName(String address) {
        // null for an address never saved.
        return prefs().getString(address, null);
    }

    public String getAddress(String name) {
        // Searches every stored name; with duplicate names, whichever entry the map yields first
        // wins. name must not be null, and no match gives an empty string, not null.
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (name.equals(e.getValue())) {
                return e.getKey();
            }
        }
        return "";
    }
}
