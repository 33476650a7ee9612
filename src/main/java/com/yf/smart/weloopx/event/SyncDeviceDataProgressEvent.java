package com.yf.smart.weloopx.event;

/** How far the data sync with the watch has come. */
public class SyncDeviceDataProgressEvent {
    public final int position;

    /**
     * A percentage of the current read, for example 512 of 2048 bytes gives 25. It is 0 when the
     * total is unknown.
     */
    public SyncDeviceDataProgressEvent(int position) {
        this.position = position;
    }
}
