/*
 * Immutable result carrying the battery level the device reported, stored as given without
 * clamping to 0..100.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * 电量 in percent.
 */
public class BatteryPowerResult implements CommandResult {

    private final int power;

    public BatteryPowerResult(int power) {
        this.power = power;
    }

    public int getPower() {
        return power;
    }
}
