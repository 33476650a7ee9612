package com.yf.lib.bluetooth.command.entity;

/**
 * 背光模式: always on, on at night only, off.
 */
public enum BackLightLevel {
    on,
    night,
    off
}
