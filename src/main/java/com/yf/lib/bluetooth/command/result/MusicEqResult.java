/*
 * Immutable result holding the raw equalizer bytes the device reported, kept by reference.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

public class MusicEqResult implements CommandResult {

    private final byte[] musicEq;

    public MusicEqResult(byte[] musicEq) {
        this.musicEq = musicEq;
    }
}
