package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.params.DataParam;

/**
 * Shows a notification on the device.
 */
public class PostNotificationTask extends SettingTask {

    public PostNotificationTask(DataParam param) {
        // Index 0. A param without data sends an empty value.
        super(setFrame(KEY_NOTIFICATION, 0, data(param)));
    }
}
