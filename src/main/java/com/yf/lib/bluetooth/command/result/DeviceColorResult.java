/*
 * Immutable result holding the theme color the device reported, set once in the constructor.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.model.ThemeColor;

public class DeviceColorResult implements CommandResult {

    private final ThemeColor color;

    public DeviceColorResult(ThemeColor color) {
        this.color = color;
    }
}
