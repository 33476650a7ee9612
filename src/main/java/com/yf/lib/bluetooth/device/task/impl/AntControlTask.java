package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.params.AntControlParam;

/**
 * ANT control: the action goes to the device; an answer with content is the ANT device's info.
 */
public class AntControlTask extends SettingTask {

    public AntControlTask(AntControlParam param) {
        // The action travels as the index of a SET on KEY_ANT, with an empty value.
        super(setFrame(KEY_ANT, param.getAction()));
    }

    @Override
    protected Object parse(byte[] payload) {
        return TaskRunner.info(payload);
    }
}
