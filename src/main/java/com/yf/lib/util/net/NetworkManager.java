/*
 * Writes the watch's connection and sync events to the log as info lines under one tag, through a
 * single shared instance.
 */
package com.yf.lib.util.net;

import com.yf.lib.log.Logger;

/** Notes the watch's connection and sync events in the log. */
public class NetworkManager {
    private static final String TAG = "NetworkManager";
    private static final NetworkManager INSTANCE = new NetworkManager();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public void reportDeviceConnected(String deviceName) {
        Logger.info(TAG, "device connected: " + deviceName);
    }

    /**
     * The product id is joined as text, so a null id appears as "null".
     */
    public void reportDeviceSynced(Object productId) {
        Logger.info(TAG, "device synced, product " + productId);
    }
}
