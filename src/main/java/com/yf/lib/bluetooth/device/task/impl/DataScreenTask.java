/*
 * Reads one data screen. screenIndex must be called before start, because it builds the GET frame,
 * which is empty until then. The answer is kept with that index in a DataScreenParam.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.params.DataScreenParam;

/**
 * Reads one data screen of the device.
 */
public class DataScreenTask extends SettingTask {

    private int index;

    public DataScreenTask screenIndex(int index) {
        this.index = index;
        frame = get(KEY_DATA_SCREEN, index);
        return this;
    }

    @Override
    protected Object parse(byte[] payload) {
        return new DataScreenParam(index, payload);
    }
}
