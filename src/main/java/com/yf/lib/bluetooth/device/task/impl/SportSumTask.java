/*
 * Reads the sport summary as a setting: the request is built by get(KEY_SPORT_SUM, 0), and parse
 * wraps the answer payload in a SportSummaryResult.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.result.SportSummaryResult;

/**
 * Reads the watch's sport summary.
 */
public class SportSumTask extends SettingTask {

    public SportSumTask() {
        super(get(KEY_SPORT_SUM, 0));
    }

    @Override
    protected Object parse(byte[] payload) {
        return new SportSummaryResult(payload);
    }
}
