package com.yf.lib.bluetooth.command.entity;

/**
 * 绑定状态 of a COROS watch.
 */
public enum BongState {
    bongSuccess,
    bongFailed
}
