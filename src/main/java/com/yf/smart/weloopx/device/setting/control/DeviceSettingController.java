package com.yf.smart.weloopx.device.setting.control;

import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;

import java.util.List;

/** Keeps what the watch reported of its settings for the screens that edit them. */
public class DeviceSettingController {
    private static final DeviceSettingController instance = new DeviceSettingController();

    public static DeviceSettingController getInstance() {
        return instance;
    }

    /** Keeps the watch's alarms in the user's settings ("alarms": run, hour, minute, week each). */
    public void setAlarms(List<AlarmEntity> alarms) {
        // Four bytes per alarm, in the list's order: an alarm on at 7:30 is stored as 1, 7, 30,
        // then its week.
        byte[] bytes = new byte[alarms.size() * 4];
        for (int i = 0; i < alarms.size(); i++) {
            AlarmEntity a = alarms.get(i);
            bytes[i * 4] = (byte) (a.isRun() ? 1 : 0);
            bytes[i * 4 + 1] = (byte) a.getHour();
            bytes[i * 4 + 2] = (byte) a.getMinute();
            // The casts keep the low 8 bits, so a value over 127 reads back negative unless masked
            // with 0xFF.
            bytes[i * 4 + 3] = (byte) a.getAlarmWeek();
        }
        UserManager.getInstance().getConfigDao().putBytes("alarms", bytes);
    }
}
