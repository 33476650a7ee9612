/*
 * Reads the battery level as a one-step task. read() queues it on the connection's TaskRunner,
 * run() issues the characteristic read, and the first answer byte becomes the Integer result.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.device.DeviceConnection;

/**
 * Reads the battery level (percent, an Integer) from the standard battery characteristic.
 */
public class BatteryTask extends DeviceTask {

    private final DeviceConnection connection;

    public BatteryTask(DeviceConnection connection) {
        this.connection = connection;
    }

    @Override
    public BatteryTask callback(TaskCallback callback) {
        super.callback(callback);
        return this;
    }

    public void read() {
        runOn(connection.getTaskRunner()).start();
    }

    @Override
    protected void run() {
        runner.read(TaskRunner.BATTERY_SERVICE, TaskRunner.BATTERY_LEVEL);
    }

    @Override
    protected void onAnswer(byte[] payload) {
        // The byte is read unsigned, so 0xFF gives 255, not -1; an empty answer yields 0.
        finish(StopCode.success, payload.length > 0 ? payload[0] & 0xFF : 0);
    }
}
