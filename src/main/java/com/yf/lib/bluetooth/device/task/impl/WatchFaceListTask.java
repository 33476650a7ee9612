/*
 * Reads the watch-face list as a setting, requested by get(KEY_WATCH_FACES, 0), and turns each
 * payload byte into one face number.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.result.WatchFaceListResult;

/**
 * Lists the watch faces installed on the watch.
 */
public class WatchFaceListTask extends SettingTask {

    public WatchFaceListTask() {
        super(get(KEY_WATCH_FACES, 0));
    }

    @Override
    protected Object parse(byte[] payload) {
        int[] faces = new int[payload.length];
        for (int i = 0; i < faces.length; i++) {
            // Masked to read the byte unsigned, so 0xC8 becomes 200 rather than -56.
            faces[i] = payload[i] & 0xFF;
        }
        return new WatchFaceListResult(faces);
    }
}
