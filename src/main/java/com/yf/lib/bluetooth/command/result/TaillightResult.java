/*
 * Immutable result holding the taillight mode byte the helmet reported.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

public class TaillightResult implements CommandResult {

    private final byte taillight;

    public TaillightResult(byte taillight) {
        this.taillight = taillight;
    }
}
