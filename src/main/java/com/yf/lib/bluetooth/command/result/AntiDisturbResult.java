package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.params.AntiDisturbParam;

/**
 * A period setting (anti-disturb, high light, night time) as the device took it.
 */
public class AntiDisturbResult extends TimeRange implements CommandResult {

    private boolean enabled;

    /**
     * The only way to set the flag here, since setParam leaves it alone.
     */
    public AntiDisturbResult setState(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Copies only the period; the param's getState is not read.
     */
    public AntiDisturbResult setParam(AntiDisturbParam param) {
        setPeriod(param);
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
