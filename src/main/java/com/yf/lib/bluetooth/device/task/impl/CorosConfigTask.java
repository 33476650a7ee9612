/*
 * Sends the same CONFIG request as ConfigDeviceTask and reads the answer into a CorosConfigResult,
 * using the parent's entry decoders. Alarms, on/off switches, the silent and night periods,
 * sedentary, backlight, wear mode and the 12-hour flag are read; keys the watch did not report
 * leave their fields untouched.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.bluetooth.command.params.DeviceConfigParam;
import com.yf.lib.bluetooth.command.result.CorosConfigResult;

import java.util.Map;

/**
 * Configures a COROS watch: the same exchange as ConfigDeviceTask, read into a CorosConfigResult.
 */
public class CorosConfigTask extends ConfigDeviceTask {

    public CorosConfigTask(DeviceConfigParam param) {
        super(param);
    }

    @Override
    protected Object parse(byte[] payload) {
        Map<Integer, byte[]> e = entries(payload);
        CorosConfigResult r = new CorosConfigResult();
        for (Map.Entry<Integer, byte[]> entry : e.entrySet()) {
            // Alarms are collected from every index under KEY_ALARM, in slot order because the map
            // is sorted.
            if (entry.getKey() >> 8 == KEY_ALARM) {
                r.addAlarm(alarm(entry.getValue()));
            }
        }
        r.setMessageLight(on(e, KEY_MESSAGE_LIGHT));
        r.setGestureLight(on(e, KEY_GESTURE));
        r.setAntiLost(on(e, KEY_ANTI_LOST));
        r.setTrackEnable(on(e, KEY_RUNNING_TRACK));
        r.setWeatherEnable(on(e, KEY_WEATHER_SWITCH));
        r.setAutoHeartRate(on(e, KEY_HEART_RATE));
        r.setAutoSync(on(e, KEY_AUTO_SYNC));
        byte[] v;
        if ((v = e.get(KEY_ANTI_DISTURB << 8)) != null) {
            // Unlike ConfigDeviceTask, the anti-disturb period is stored here as the silent time.
            r.setAntiDisturb(v[0] != 0).setSilentTime(range(v));
        }
        if ((v = e.get(KEY_HIGH_LIGHT << 8)) != null) {
            r.setHighLight(v[0] != 0);
        }
        if ((v = e.get(KEY_NIGHT_TIME << 8)) != null) {
            // The night-time entry's on flag is not read; only its start and end times are kept.
            r.setNightTime(range(v));
        }
        if ((v = e.get(KEY_SEDENTARY << 8)) != null) {
            r.setSedentaryRemind(v[0] != 0).setSedentaryTime(sedentary(v));
        }
        if ((v = e.get(KEY_BACK_LIGHT << 8)) != null) {
            r.setBackLight(BackLightLevel.values()[v[0]]);
        }
        if ((v = e.get(KEY_WEAR_MODE << 8)) != null) {
            r.setWearMode(WearMode.values()[v[0]]);
        }
        if ((v = e.get(KEY_TIME << 8)) != null) {
            // The first byte of the time entry is the 12-hour flag; the seconds after it are not
            // read.
            r.setHour12(v[0]);
        }
        return r;
    }
}
