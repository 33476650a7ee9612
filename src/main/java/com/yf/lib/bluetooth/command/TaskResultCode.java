/*
 * The possible outcomes of a CommandTask. success is declared first, so its ordinal is 0.
 */
package com.yf.lib.bluetooth.command;

/**
 * 任务结果: how a CommandTask ended.
 */
public enum TaskResultCode {
    success,
    errorNoDevice,
    errorParam,
    errorUnknown,
    errorUnsupportedCmd,
    errorTimeout,
    errorCancel,
    errorBusy,
    batteryLower,
    ridingMode,
    runningTraining
}
