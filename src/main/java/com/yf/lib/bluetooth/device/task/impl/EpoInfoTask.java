/*
 * Sends a GET for the EPO key and turns the answer into an EpoInfoResult.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.result.EpoInfoResult;

/**
 * Reads the watch's GPS EPO state.
 */
public class EpoInfoTask extends SettingTask {

    public EpoInfoTask() {
        super(get(KEY_EPO, 0));
    }

    @Override
    protected Object parse(byte[] payload) {
        // After two leading bytes, each 4 bytes is one CRC: a 14-byte answer gives 3, and an
        // answer shorter than 6 bytes gives none.
        int[] crcs = new int[Math.max(0, (payload.length - 2) / 4)];
        for (int i = 0; i < crcs.length; i++) {
            crcs[i] = TaskRunner.le(payload, 2 + 4 * i, 4);
        }
        return new EpoInfoResult(payload.length > 0 ? payload[0] & 0xFF : 0, crcs);
    }
}
