/*
 * Result carrying one backlight level that is fixed at construction; the no-arg constructor leaves
 * it null.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.entity.BackLightLevel;

/**
 * 获取手表亮度配置
 *
 */

public class BackLightResult implements CommandResult {

    private BackLightLevel backLight;

    public BackLightResult() {
    }

    public BackLightResult(BackLightLevel backLight) {
        this.backLight = backLight;
    }


    public BackLightLevel getBackLight() {
        return backLight;
    }
}
