package com.yf.lib.bluetooth.command.common;

/**
 * Optional settings a device may support; the device reports them when the protocol is installed.
 */
public enum SettingKey {
    /**
     * The ordinal is the bit in DeviceInfo's setting mask, so new keys go at the end and existing
     * keys never move.
     */
    SettingLengthUnitSystem
}
