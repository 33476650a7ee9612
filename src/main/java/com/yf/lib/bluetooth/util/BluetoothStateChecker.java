package com.yf.lib.bluetooth.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothStateChecker {

    /**
     * Whether the phone has a Bluetooth adapter and it is on.
     */
    public static boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without the Bluetooth permission isEnabled may throw SecurityException; that is reported
        // as off.
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}
