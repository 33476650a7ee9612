package com.yf.lib.bluetooth.connector.gatt;

import android.bluetooth.BluetoothGatt;

import java.lang.reflect.Field;

/**
 * Access to hidden parts of BluetoothGatt.
 */
public class GattUtil {

    /**
     * The client id the stack gave this gatt, 0 when it has none or cannot be read.
     */
    public static int getClientIf(BluetoothGatt gatt) {
        try {
            // mClientIf is a private field of the platform class; any failure to find or read it
            // gives 0.
            Field field = BluetoothGatt.class.getDeclaredField("mClientIf");
            field.setAccessible(true);
            return field.getInt(gatt);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Clears the stack's service cache of the device, so the next connection discovers afresh.
     */
    public static void refresh(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        try {
            // refresh is not public API, so it is looked up by name at run time.
            BluetoothGatt.class.getMethod("refresh").invoke(gatt);
        } catch (Exception ignored) {
            // not available on this stack
        }
    }
}
