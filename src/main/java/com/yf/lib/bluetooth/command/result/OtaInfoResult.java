package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * OTA升级信息 as the device keeps it.
 */
public class OtaInfoResult implements CommandResult {

    private final byte[] data;

    /**
     * Raw bytes, kept uncopied; this class exposes no getter.
     */
    public OtaInfoResult(byte[] data) {
        this.data = data;
    }
}
