/*
 * Payload carrying one backlight level for a command.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.entity.BackLightLevel;

/**
 * 屏幕亮度调节
 */
public class BackLightParam implements CommandPayload {

    private BackLightLevel backLight;

    /**
     * Leaves backLight null, and the field has no setter, so such an instance keeps null and
     * toString prints backLight=null.
     */
    public BackLightParam() {
    }

    public BackLightParam(BackLightLevel backLight) {
        this.backLight = backLight;
    }

    public BackLightLevel getBackLight() {
        return backLight;
    }

    @Override
    public String toString() {
        return "YfBtParamBackLight{" +
                "backLight=" + backLight +
                '}';
    }
}
