/*
 * Process-wide singleton that restarts the Bluetooth adapter. restart turns the adapter off at
 * once and posts a re-enable to the main thread three seconds later. The restarting flag blocks
 * overlapping restarts during that window.
 */
package com.yf.lib.bluetooth.connector;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.log.Logger;

/**
 * Turns the Bluetooth adapter off and, 3 s later, on again, to clear a stuck stack.
 */
public class BluetoothRestarter {

    private static final BluetoothRestarter instance = new BluetoothRestarter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because restart may run on any thread while the main-thread runnable clears it.
     */
    private volatile boolean restarting;

    public static BluetoothRestarter getInstance() {
        return instance;
    }

    public void restart() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || restarting) {
            return;
        }
        Logger.warn("BluetoothRestarter", "restart bluetooth");
        try {
            // If disable returns false the flag stays false, yet the re-enable is still posted, so
            // a later restart call is not blocked.
            restarting = adapter.disable();
        } catch (SecurityException e) {
            Logger.error("BluetoothRestarter", "no permission to restart: " + e.getMessage());
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before enable, so a failing enable never leaves restarts locked out.
                restarting = false;
                try {
                    adapter.enable();
                } catch (SecurityException e) {
                    Logger.error("BluetoothRestarter", "no permission to enable: " + e.getMessage());
                }
            }
        }, 3000);
    }
}
