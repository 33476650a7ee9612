package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

import java.util.Arrays;

/**
 * 音乐EQ: one gain per band.
 */
public class MusicEqParam implements CommandPayload {

    private final byte[] musicEq;

    public MusicEqParam(byte[] musicEq) {
        this.musicEq = musicEq;
    }

    public byte[] getMusicEq() {
        return musicEq;
    }

    @Override
    public String toString() {
        return "MusicEqParam{" + Arrays.toString(musicEq) + '}';
    }
}
