package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * ANT控制: actions 0 and 3 answer with the ANT device's info.
 */
public class AntControlParam implements CommandPayload {

    /**
     * There is no setter in this class, so it stays 0, an info-answering action.
     */
    private int action;

    public int getAction() {
        return action;
    }
}
