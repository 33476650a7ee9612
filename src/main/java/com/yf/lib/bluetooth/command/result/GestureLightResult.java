package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * The gesture-light value as set; enabled tells the bit the command was about (see
 * GestureLightParam).
 */
public class GestureLightResult implements CommandResult {

    private int option;
    private byte value;

    public GestureLightResult setOption(int option) {
        this.option = option;
        return this;
    }

    public GestureLightResult setValue(byte value) {
        this.value = value;
        return this;
    }

    public boolean isEnabled() {
        // True when the command's bit is set: value 3 with option 2 gives true, and value 1 with
        // option 2 gives false.
        return (value & option) != 0;
    }
}
