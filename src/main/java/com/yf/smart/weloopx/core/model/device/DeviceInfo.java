package com.yf.smart.weloopx.core.model.device;

/**
 * The state of the link to the watch, as the app sees it: the watch's protocol is installed once
 * the link is up and the watch has told who it is.
 */
public enum DeviceInfo {
    /**
     * The first three names match the Bluetooth library's ConnectionState, which is mapped onto
     * these with valueOf.
     */
    disconnected, connecting, connected, protocolInstalled;

    public boolean isDisconnected() {
        return this == disconnected;
    }

    public boolean isConnected() {
        return this == connected || this == protocolInstalled;
    }

    public boolean isInstalled() {
        return this == protocolInstalled;
    }

    /** The model number of the watch. */
    public String getModel() {
        // Read from the manager, not from this state. Null until a protocol has been installed.
        return DeviceManager.getInstance().getModelNumber();
    }
}
