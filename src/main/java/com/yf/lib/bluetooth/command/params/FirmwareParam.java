package com.yf.lib.bluetooth.command.params;

/**
 * 固件: the image, the offset to send from and when the last transfer timed out.
 */
public class FirmwareParam extends DataParam {

    /**
     * Position in the image to send from; 0 on a new param.
     */
    private int offset;
    /**
     * When the last transfer timed out; 0 until set.
     */
    private long timeoutTime;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getTimeoutTime() {
        return timeoutTime;
    }

    public void setTimeoutTime(long timeoutTime) {
        this.timeoutTime = timeoutTime;
    }
}
