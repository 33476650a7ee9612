package com.yf.smart.weloopx.device.setting.defaults;

import com.yf.smart.weloopx.device.setting.control.DeviceSettingController;

/** Where the settings read from the watch at set-up are kept by default. */
public class FeatureDefaults {
    public static DeviceSettingController getDefaults() {
        // The shared controller singleton, not a separate copy of the settings.
        return DeviceSettingController.getInstance();
    }
}
