package com.yf.smart.weloopx.event;

/** The data sync with the watch ended. */
public class SyncDataExitEvent {
    /**
     * Public and mutable. It stays 0 until a poster sets it.
     */
    public int index;
}
