/*
 * Sends a GET for the OTA key and wraps the raw answer bytes in an OtaInfoResult.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.result.OtaInfoResult;

/**
 * Reads the watch's OTA information.
 */
public class OtaInfoTask extends SettingTask {

    public OtaInfoTask() {
        super(get(KEY_OTA, 0));
    }

    @Override
    protected Object parse(byte[] payload) {
        return new OtaInfoResult(payload);
    }
}
