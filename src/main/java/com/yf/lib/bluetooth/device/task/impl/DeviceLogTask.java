/*
 * Reads the whole device log as a ReadBlobTask of kind KIND_LOG, built only through create().
 */
package com.yf.lib.bluetooth.device.task.impl;

/**
 * Reads the device log.
 */
public class DeviceLogTask extends ReadBlobTask {

    private DeviceLogTask() {
        super(KIND_LOG);
    }

    public static DeviceLogTask create() {
        return new DeviceLogTask();
    }
}
