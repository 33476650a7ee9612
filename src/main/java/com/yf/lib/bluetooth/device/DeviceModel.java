package com.yf.lib.bluetooth.device;

/**
 * Watch models the app knows; the model string is what the device reports as its model number.
 */
public enum DeviceModel {
    WELOOPHEY3S,
    WELOOPXH3,
    BN01L02,
    BN01SH02,
    NOW2,
    WN02B01,
    WN08B08;

    public String getModel() {
        // The constant's name is the model string, so renaming a constant changes which reported
        // model matches it.
        return name();
    }
}
