/*
 * Immutable result reporting the wear mode the watch holds as one WearMode, fixed at construction
 * and returned unchanged.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.entity.WearMode;

public class WearModeResult implements CommandResult {

    private final WearMode wearMode;

    public WearModeResult(WearMode wearMode) {
        this.wearMode = wearMode;
    }

    public WearMode getWearMode() {
        return wearMode;
    }
}
