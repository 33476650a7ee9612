/*
 * Immutable command payload that carries one theme color for the watch screen, fixed when it is
 * constructed.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.model.ThemeColor;

public class DeviceColorParam implements CommandPayload {

    private final ThemeColor color;

    public DeviceColorParam(ThemeColor color) {
        this.color = color;
    }

    public ThemeColor getColor() {
        return color;
    }
}
