package com.yf.lib.bluetooth.device.task.impl;

/**
 * How a device task ended.
 */
public enum StopCode {
    /**
     * CommandForward maps these names to TaskResultCode; renaming one makes it errorUnknown there.
     */
    success,
    errorTimeout,
    errorCancel,
    errorBusy,
    batteryLower,
    ridingMode,
    runningTraining,
    errorDisconnect,
    errorUnknown
}
