/*
 * Result carrying a result code, a byte array and a size, all fixed at construction. size is
 * stored as passed rather than taken from data.length, so the two can differ.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.TaskResultCode;

public class DataResult implements CommandResult {

    private TaskResultCode source; //结果的来源
    private byte[] data; //数据信息
    private int size; //数据大小.

    public DataResult(TaskResultCode source, byte[] data, int size) {
        this.source = source;
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }


    public TaskResultCode getSource() {
        return source;
    }


}
