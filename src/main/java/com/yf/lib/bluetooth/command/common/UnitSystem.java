/*
 * Turns the device's unit byte into a unit system.
 */
package com.yf.lib.bluetooth.command.common;

/**
 * 单位制: 0 metric, 1 British.
 */
public enum UnitSystem {
    metricSystem,
    britishSystem;

    /**
     * Every value other than 1 gives metric.
     */
    public static UnitSystem from(byte value) {
        return value == 1 ? britishSystem : metricSystem;
    }
}
