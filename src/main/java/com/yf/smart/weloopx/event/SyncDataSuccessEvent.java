package com.yf.smart.weloopx.event;

/** A data sync with the watch finished. */
public class SyncDataSuccessEvent {
}
