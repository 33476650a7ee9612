/*
 * Builds one CONFIG request from a DeviceConfigParam at construction and sends it through
 * SettingTask's single-request run. It then decodes the watch's answer, a run of
 * [key][index][length][value] entries, into a ConfigResult. The package-level decoders (entries,
 * on, range, alarm, sedentary) are reused by the helmet and COROS subclasses, which inherit this
 * request and override only parse.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.entity.Alarm;
import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.entity.VibrateLevel;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.bluetooth.command.params.AntiDisturbParam;
import com.yf.lib.bluetooth.command.params.DeviceConfigParam;
import com.yf.lib.bluetooth.command.params.GestureLightParam;
import com.yf.lib.bluetooth.command.result.ConfigResult;
import com.yf.lib.bluetooth.command.result.SedentaryRemindResult;

import java.util.Map;
import java.util.TreeMap;

/**
 * Configures a device: CONFIG [0x13][entries] stores each entry [key][index][length][value] (the
 * values of SettingTask's keys) and the watch answers with all the entries it holds, from which
 * the result is read.
 */
public class ConfigDeviceTask extends SettingTask {

    public static final int CMD_CONFIG = 0x13;

    public ConfigDeviceTask(DeviceConfigParam p) {
        super(config(p));
    }

    private static byte[] config(DeviceConfigParam p) {
        AntiDisturbParam antiDisturb = p.getAntiDisturb();
        // The entries follow the command byte in this fixed order. Anti-disturb contributes an
        // empty array, and so no entry at all, when the param has none. The time entry takes the
        // phone clock when the task is constructed, not when it is sent.
        return TaskRunner.cat(new byte[]{CMD_CONFIG},
                entry(KEY_USER, user(p.getWeight(), p.getStature(), p.getAge(), p.getStepTarget(), p.getSex(),
                        p.getUnitSystem().ordinal())),
                entry(KEY_TIME, time(p.getTimeFormat() == 1, System.currentTimeMillis())),
                entry(KEY_LANGUAGE, p.getLanguage()),
                entry(KEY_COLOR, (byte) p.getColor().ordinal()),
                entry(KEY_DISPLAY, p.getLightDuration(), p.getVibrateLevel(), p.getDisplayOption()),
                entry(KEY_RUNNING_TRACK, bool(p.isTrackEnable())),
                entry(KEY_WEATHER_SWITCH, bool(p.isWeatherEnable())),
                antiDisturb == null ? new byte[0] : entry(KEY_ANTI_DISTURB, period(antiDisturb.getState(), antiDisturb)));
    }

    private static byte[] entry(int key, byte... value) {
        // Every entry written here uses index 0. For example, a bool value v becomes [key, 0, 1,
        // v], and the length byte is value.length cast to a byte.
        return TaskRunner.cat(new byte[]{(byte) key, 0, (byte) value.length}, value);
    }

    /**
     * The entries of an answer, by key << 8 | index.
     */
    static Map<Integer, byte[]> entries(byte[] payload) {
        Map<Integer, byte[]> entries = new TreeMap<>();
        // Walks the entries by their headers: at offset i the length L is payload[i+2], and the
        // next entry starts at i+3+L. For [16,0,1,1, 18,0,1,0] the first entry is key 16 with
        // value [1], and the second starts at 4. The loop stops once fewer than 3 bytes remain.
        for (int i = 0; i + 3 <= payload.length; i += 3 + (payload[i + 2] & 0xFF)) {
            byte[] value = new byte[payload[i + 2] & 0xFF];
            System.arraycopy(payload, i + 3, value, 0, value.length);
            // The key goes in the high byte and the index in the low one, so alarm slot 2 (key 1)
            // is stored under 0x0102. The TreeMap keeps the entries ordered by key and then index,
            // so alarms come out in slot order.
            entries.put((payload[i] & 0xFF) << 8 | (payload[i + 1] & 0xFF), value);
        }
        return entries;
    }

    static boolean on(Map<Integer, byte[]> entries, int key) {
        byte[] value = entries.get(key << 8);
        // A missing entry, an empty value or a zero first byte all read as off; only index 0 is
        // consulted.
        return value != null && value.length > 0 && value[0] != 0;
    }

    static TimeRange range(byte[] period) {
        // Byte 0 of a period is its on flag, so the times start at byte 1.
        return new TimeRange().setStartHour(period[1]).setStartMinute(period[2]).setEndHour(period[3]).setEndMinute(period[4]);
    }

    static Alarm alarm(byte[] value) {
        return new Alarm(value[0] != 0, value[1], value[2], value[3]);
    }

    static SedentaryRemindResult sedentary(byte[] value) {
        // Follows the KEY_SEDENTARY layout: a flag and an unsigned interval, then three 2-byte
        // fields read with TaskRunner.le from bytes 2, 4 and 6.
        return new SedentaryRemindResult().setEnabled(value[0] != 0).setInterval(value[1] & 0xFF)
                .setThreshold(TaskRunner.le(value, 2, 2)).setStartTime(TaskRunner.le(value, 4, 2))
                .setEndTime(TaskRunner.le(value, 6, 2));
    }

    @Override
    protected Object parse(byte[] payload) {
        Map<Integer, byte[]> e = entries(payload);
        ConfigResult r = new ConfigResult();
        for (Map.Entry<Integer, byte[]> entry : e.entrySet()) {
            // Any key whose high byte is KEY_ALARM is an alarm, whatever its index.
            if (entry.getKey() >> 8 == KEY_ALARM) {
                r.addAlarm(alarm(entry.getValue()));
            }
        }
        r.setMessageLight(on(e, KEY_MESSAGE_LIGHT)).setAutoHeartRate(on(e, KEY_HEART_RATE)).setAntiLost(on(e, KEY_ANTI_LOST));
        r.setAutoSync(on(e, KEY_AUTO_SYNC));
        r.setAutoLockScreen(on(e, KEY_AUTO_LOCK));
        r.setEngineSwitchOpen(on(e, KEY_ENGINE));
        r.setTrackEnable(on(e, KEY_RUNNING_TRACK));
        r.setWeatherEnable(on(e, KEY_WEATHER_SWITCH));
        byte[] v;
        // Single-value keys are looked up at index 0 (key << 8). A key the watch did not send
        // leaves that part of the result at its default.
        if ((v = e.get(KEY_GESTURE << 8)) != null) {
            // Both flags come from one byte, each masked with its GestureLightParam option bit.
            r.setGestureLight((v[0] & GestureLightParam.OPTION_GESTURE_LIGHT) != 0)
                    .setEnhancedVibrate((v[0] & GestureLightParam.OPTION_ENHANCED_VIBRATE) != 0);
        }
        if ((v = e.get(KEY_HIGH_LIGHT << 8)) != null) {
            r.setHighLight(v[0] != 0).setHighLightTime(range(v));
        }
        if ((v = e.get(KEY_ANTI_DISTURB << 8)) != null) {
            r.setAntiDisturb(v[0] != 0).setAntiDisturbTime(range(v));
        }
        if ((v = e.get(KEY_SEDENTARY << 8)) != null) {
            r.setSedentaryRemind(v[0] != 0).setSedentaryTime(sedentary(v));
        }
        if ((v = e.get(KEY_BACK_LIGHT << 8)) != null) {
            r.setBackLight(BackLightLevel.values()[v[0]]);
        }
        if ((v = e.get(KEY_WEAR_MODE << 8)) != null) {
            WearMode mode = WearMode.values()[v[0]];
            // Vertical display is not read from the watch; it is true only for the two vertical
            // wear modes.
            r.setWearMode(mode).setVerticalDisplay(mode == WearMode.verticalLeftHand || mode == WearMode.verticalRightHand);
        }
        if ((v = e.get(KEY_LANGUAGE << 8)) != null) {
            r.setLanguageId(v[0]);
        }
        if ((v = e.get(KEY_DISPLAY << 8)) != null) {
            // The second display byte is the vibrate level, capped at 2 before indexing
            // VibrateLevel, so a reported 5 maps to values()[2].
            r.setVibrate(VibrateLevel.values()[Math.min(v[1], 2)]);
        }
        if ((v = e.get(KEY_EPO << 8)) != null) {
            // Following KEY_EPO's layout, byte 0 is the GPS hours and byte 1 the count of six-hour
            // blocks.
            r.setGpsHour(v[0]);
            r.setDurationInSixHour(v[1]);
        }
        if ((v = e.get(KEY_SYNC_HOUR << 8)) != null) {
            r.setSyncHour(v[0]);
        }
        return r;
    }
}
