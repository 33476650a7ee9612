/*
 * Byte-array payload for data-sending commands; subclasses such as IntParam add typed values on
 * top of it.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 一些数据发送任务所使用的数据
 */

public class DataParam implements CommandPayload {

    //数据信息.
    private byte[] data;
    //额外数据.
    private byte[] extraData;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getExtraData() {
        return extraData;
    }
}
