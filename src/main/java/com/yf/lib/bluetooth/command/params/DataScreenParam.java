package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * 数据页: the layout of one data screen, sent to the watch and read back from it.
 */
public class DataScreenParam extends DataParam implements CommandResult {

    private final int index;

    /**
     * The index picks the screen, and the bytes go to DataParam as given.
     */
    public DataScreenParam(int index, byte[] data) {
        this.index = index;
        setData(data);
    }

    public int getIndex() {
        return index;
    }
}
