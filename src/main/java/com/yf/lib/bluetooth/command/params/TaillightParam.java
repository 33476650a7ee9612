/*
 * Payload exposing a single taillight mode byte for a helmet command.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 尾灯模式 of a helmet (0 = off).
 */
public class TaillightParam implements CommandPayload {

    private byte taillight;

    public byte getTaillight() {
        return taillight;
    }
}
