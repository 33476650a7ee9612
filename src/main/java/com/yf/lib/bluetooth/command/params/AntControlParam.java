package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * ANT控制: actions 0 and 3 answer with the ANT device's info.
 */
public class AntControlParam implements CommandPayload {

    private final int action;

    public AntControlParam(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "AntControlParam{" + action + '}';
    }
}
