/*
 * Sends the same CONFIG request as ConfigDeviceTask but keeps only the taillight, speaker and
 * language values from the answer.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.params.DeviceConfigParam;
import com.yf.lib.bluetooth.command.result.HelmetConfigResult;

import java.util.Map;

/**
 * Configures a helmet: the same exchange as ConfigDeviceTask, read into a HelmetConfigResult.
 */
public class ConfigHelmetTask extends ConfigDeviceTask {

    public ConfigHelmetTask(DeviceConfigParam param) {
        super(param);
    }

    @Override
    protected Object parse(byte[] payload) {
        Map<Integer, byte[]> e = entries(payload);
        return new HelmetConfigResult(first(e, KEY_TAILLIGHT), first(e, KEY_SPEAKER), first(e, KEY_LANGUAGE));
    }

    private static int first(Map<Integer, byte[]> entries, int key) {
        byte[] value = entries.get(key << 8);
        // A key the helmet did not report, or an empty value, gives 0. Otherwise the first byte is
        // passed on signed.
        return value == null || value.length == 0 ? 0 : value[0];
    }
}
