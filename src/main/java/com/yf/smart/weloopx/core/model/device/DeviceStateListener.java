package com.yf.smart.weloopx.core.model.device;

/**
 * Told each state of the watch's link, with the watch's address as sender, under both names.
 */
public interface DeviceStateListener {
    default void onStateChanged(Object sender, DeviceInfo state) {
    }

    default void onConnectionStateChanged(Object sender, DeviceInfo state) {
    }
}
