package com.yf.lib.bluetooth.compat;

import android.os.Build;

/**
 * Bluetooth quirks of phone makers.
 */
public class BluetoothCompat {

    private static boolean madeBy(String maker) {
        // The literal is the receiver, so a null MANUFACTURER gives false instead of throwing, and
        // case is ignored.
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return madeBy("samsung");
    }

    public static boolean isHuawei() {
        return madeBy("huawei");
    }

    public static boolean isXiaomi() {
        return madeBy("xiaomi");
    }

    public static boolean isOppo() {
        return madeBy("oppo");
    }

    public static boolean isVivo() {
        return madeBy("vivo");
    }

    public static boolean isMeizu() {
        return madeBy("meizu");
    }

    public static boolean isOnePlus() {
        return madeBy("oneplus");
    }

    /**
     * Samsung stacks fail scans and GATT calls made off the main thread.
     */
    public static boolean requiresMainThreadHandler() {
        return isSamsung();
    }

    public static boolean prefersMainThreadHandler() {
        // These makers only prefer the main thread; unlike Samsung, they are not listed as
        // requiring it.
        return isHuawei() || isXiaomi() || isOppo() || isVivo() || isMeizu() || isOnePlus();
    }

    /**
     * Every KitKat stack wants Bluetooth calls on the main thread.
     */
    public static boolean requiresMainThreadHandlerOnKitKat() {
        return true;
    }

    /**
     * No listed maker needs classic discovery instead of a BLE scan.
     */
    public static boolean requiresClassicDiscovery() {
        return false;
    }
}
