/*
 * Payload exposing an array of equalizer gains; the getter hands back the stored array itself.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 音乐EQ: one gain per band.
 */
public class MusicEqParam implements CommandPayload {

    private byte[] musicEq;

    public byte[] getMusicEq() {
        return musicEq;
    }
}
