package com.yf.smart.weloopx.core.model.device;

/**
 * Told each state of the watch's link, with the watch's address as sender.
 */
public interface DeviceStateListener {
    /**
     * sender is typed Object, so a listener casts it to read the address.
     */
    void onStateChanged(Object sender, DeviceInfo state);
}
