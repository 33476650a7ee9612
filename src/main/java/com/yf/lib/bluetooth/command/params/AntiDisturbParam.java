package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.entity.TimeRange;

/**
 * 勿扰 (also used for high light and night time): a period and whether it is on.
 */
public class AntiDisturbParam extends TimeRange implements CommandPayload {

    private boolean enabled;

    /**
     * Returns this so the flag can be set inline while the period is built.
     */
    public AntiDisturbParam setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Reports the enabled flag under the name getState.
     */
    public boolean getState() {
        return enabled;
    }

    @Override
    public String toString() {
        return "AntiDisturbParam{" + enabled + ", " + super.toString() + '}';
    }
}
