/*
 * Payload carrying one on/off flag that is fixed at construction; the no-arg form means off.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 命令是否启动
 */

public class SwitchParam implements CommandPayload {

    private boolean enabled;

    public SwitchParam(boolean enabled) {
        this.enabled = enabled;
    }

    public SwitchParam() {
        this.enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
