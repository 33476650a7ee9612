/*
 * Immutable payload carrying one WearMode to apply to the watch; toString logs the enum constant's
 * name inside WearModeParam{...}.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.entity.WearMode;

public class WearModeParam implements CommandPayload {

    private final WearMode wearMode;

    public WearModeParam(WearMode wearMode) {
        this.wearMode = wearMode;
    }

    public WearMode getWearMode() {
        return wearMode;
    }

    @Override
    public String toString() {
        return "WearModeParam{" + wearMode + '}';
    }
}
