/*
 * Result carrying one on/off flag that is fixed at construction; the no-arg form means off.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

public class SwitchResult implements CommandResult {

    private boolean enabled;

    public SwitchResult(boolean enabled) {
        this.enabled = enabled;
    }

    public SwitchResult() {
        this.enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
