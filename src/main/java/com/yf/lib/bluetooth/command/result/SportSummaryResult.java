package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * 运动汇总 as the device keeps it (the sport library reads the bytes).
 */
public class SportSummaryResult implements CommandResult {

    private final byte[] data;

    /**
     * Bytes kept uncopied, with no getter in this class.
     */
    public SportSummaryResult(byte[] data) {
        this.data = data;
    }
}
