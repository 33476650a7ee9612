/*
 * Holds a watch's reported settings: binding state, versions, MAC, resource needs, display and
 * reminder switches, time ranges, alarms, per-event vibration and voice levels, the ancsBlackList
 * string, GPS EPO timing and sport setting objects. Callers fill it through setters, and the class
 * exposes its state only through toString. Only setAntiDisturb, setHighLight and
 * setSedentaryRemind return this for chaining; the rest return void.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.entity.Alarm;
import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.BongState;
import com.yf.lib.bluetooth.command.entity.CycleSettingInfo;
import com.yf.lib.bluetooth.command.entity.RunningSettingInfo;
import com.yf.lib.bluetooth.command.entity.SwimmingSettingInfo;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.entity.WearMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CorosConfigResult implements CommandResult {

    /**
     * toString shows bongSuccess unless setBongState is called.
     */
    private BongState bongState = BongState.bongSuccess;
    /**
     * systemSettingVersion defaults to 1, not 0.
     */
    private int systemSettingVersion = 1;      //系统设置版本
    private int colorStyle;         //颜色风格
    private byte[] macAddress;
    private boolean needChineseCharFonts;//是否需要中文字库
    private boolean needLatinFonts;//是否需要拉丁文字库
    private boolean needImageSrc;//是否需要图片资源
    private boolean needEpo;
    /**
     * Unlike ConfigResult, backLight has no default here and prints null until setBackLight is
     * called.
     */
    private BackLightLevel backLight; //背光
    private boolean gestureLight; //抬手亮屏.
    private boolean antiLost; //防丢器配置.
    private boolean trackEnable; //运动轨迹.
    private boolean weatherEnable; //天气显示.
    private boolean antiDisturb; //勿扰.
    private boolean messageLight; //消息提醒.
    private boolean highLight; //高亮亮屏.
    private boolean sedentaryRemind; //久坐提醒.
    private WearMode wearMode; //佩戴模式
    private boolean autoHeartRate; //自动心率.
    private boolean autoSync; //自动同步.
    private int hour12;
    /**
     * The three time ranges start as fresh TimeRange objects, so they are non-null until a setter
     * passes null. Their setters replace the object instead of copying fields into it.
     */
    private TimeRange nightTime = new TimeRange(); //夜间时间
    private TimeRange silentTime = new TimeRange(); //手表静音时间
    private TimeRange sedentaryTime = new TimeRange();
    /**
     * Kept apart from the alarms list, and nothing ties it to alarms.size(). So setAlarmCount(3)
     * with two addAlarm calls prints alarmCount=3 beside two alarms.
     */
    private int alarmCount;
    private List<Alarm> alarms = new ArrayList<>(); // 闹钟
    private int alarmVibrationLevel;
    private int alarmVoiceLevel;
    private int keyVibrationLevel;
    private int keyVoiceLevel;
    private int sportVibrationLevel;
    private int sportVoiceLevel;
    private int messageVibrationLevel;
    private int messageVoiceLevel;
    private int sedentaryReminderVoiceLevel;
    private int sedentaryReminderVibrationLevel;
    /**
     * Starts non-null, so toString prints it between quotes rather than as null unless a caller
     * sets null.
     */
    private String ancsBlackList = "";
    /**
     * The timestamp is a long and the duration an int; both are stored as given, with no unit
     * conversion.
     */
    private long gpsEpoTimestamp;//GPS的EPO文件时间戳.
    private int gpsEpoDuration;//GPS的EPO文件持续时间.
    private int flags = 0;
    //跑步参数设置
    private RunningSettingInfo runningSettingInfo = new RunningSettingInfo();
    private CycleSettingInfo cycleSettingInfo = new CycleSettingInfo();
    //游泳设置项
    private SwimmingSettingInfo swimmingSettingInfo = new SwimmingSettingInfo();

    public void setBongState(BongState bongState) {
        this.bongState = bongState;
    }

    public void setSystemSettingVersion(int systemSettingVersion) {
        this.systemSettingVersion = systemSettingVersion;
    }

    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
    }

    /**
     * Stores the array reference. toString prints its bytes as signed decimals, so 0xA1 shows as
     * -95.
     */
    public void setMacAddress(byte[] macAddress) {
        this.macAddress = macAddress;
    }

    public void setNeedChineseCharFonts(boolean needChineseCharFonts) {
        this.needChineseCharFonts = needChineseCharFonts;
    }

    public void setNeedLatinFonts(boolean needLatinFonts) {
        this.needLatinFonts = needLatinFonts;
    }

    public void setNeedImageSrc(boolean needImageSrc) {
        this.needImageSrc = needImageSrc;
    }

    public void setNeedEpo(boolean needEpo) {
        this.needEpo = needEpo;
    }

    public void setGestureLight(boolean gestureLight) {
        this.gestureLight = gestureLight;
    }

    public void setAntiLost(boolean antiLost) {
        this.antiLost = antiLost;
    }

    public void setTrackEnable(boolean trackEnable) {
        this.trackEnable = trackEnable;
    }

    public void setWeatherEnable(boolean weatherEnable) {
        this.weatherEnable = weatherEnable;
    }

    /**
     * One of the three setters that return this. It does not touch silentTime, and setSilentTime
     * does not touch this flag, unlike ConfigResult's range-checking setters.
     */
    public CorosConfigResult setAntiDisturb(boolean antiDisturb) {
        this.antiDisturb = antiDisturb;
        return this;
    }

    public void setMessageLight(boolean messageLight) {
        this.messageLight = messageLight;
    }

    public CorosConfigResult setHighLight(boolean highLight) {
        this.highLight = highLight;
        return this;
    }

    public CorosConfigResult setSedentaryRemind(boolean sedentaryRemind) {
        this.sedentaryRemind = sedentaryRemind;
        return this;
    }

    public void setWearMode(WearMode wearMode) {
        this.wearMode = wearMode;
    }

    public void setAutoHeartRate(boolean autoHeartRate) {
        this.autoHeartRate = autoHeartRate;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setHour12(int hour12) {
        this.hour12 = hour12;
    }

    public void setNightTime(TimeRange nightTime) {
        this.nightTime = nightTime;
    }

    public void setSilentTime(TimeRange silentTime) {
        this.silentTime = silentTime;
    }

    public void setSedentaryTime(TimeRange sedentaryTime) {
        this.sedentaryTime = sedentaryTime;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setAlarmVibrationLevel(int alarmVibrationLevel) {
        this.alarmVibrationLevel = alarmVibrationLevel;
    }

    public void setAlarmVoiceLevel(int alarmVoiceLevel) {
        this.alarmVoiceLevel = alarmVoiceLevel;
    }

    public void setKeyVibrationLevel(int keyVibrationLevel) {
        this.keyVibrationLevel = keyVibrationLevel;
    }

    public void setKeyVoiceLevel(int keyVoiceLevel) {
        this.keyVoiceLevel = keyVoiceLevel;
    }

    public void setSportVibrationLevel(int sportVibrationLevel) {
        this.sportVibrationLevel = sportVibrationLevel;
    }

    public void setSportVoiceLevel(int sportVoiceLevel) {
        this.sportVoiceLevel = sportVoiceLevel;
    }

    public void setMessageVibrationLevel(int messageVibrationLevel) {
        this.messageVibrationLevel = messageVibrationLevel;
    }

    public void setMessageVoiceLevel(int messageVoiceLevel) {
        this.messageVoiceLevel = messageVoiceLevel;
    }

    /**
     * Replaces the whole string; nothing here parses or merges it.
     */
    public void setAncsBlackList(String ancsBlackList) {
        this.ancsBlackList = ancsBlackList;
    }

    public void setBackLight(BackLightLevel backLight) {
        this.backLight = backLight;
    }

    /**
     * Appends to the list; alarmCount is not updated.
     */
    public void addAlarm(Alarm alarm) {
        alarms.add(alarm);
    }

    public void setGpsEpoTimestamp(long gpsEpoTimestamp) {
        this.gpsEpoTimestamp = gpsEpoTimestamp;
    }

    public void setGpsEpoDuration(int gpsEpoDuration) {
        this.gpsEpoDuration = gpsEpoDuration;
    }

    /**
     * String concatenation calls each nested object's toString, so TimeRange, Alarm and the
     * setting objects print in their own formats. flags is not printed.
     */
    @Override
    public String toString() {
        return "YfBtResultConfigCoros{" +
                "bongState=" + bongState +
                ", systemSettingVersion=" + systemSettingVersion +
                ", colorStyle=" + colorStyle +
                ", ancsBlackList='" + ancsBlackList + '\'' +
                ", macAddress=" + Arrays.toString(macAddress) +
                ", needChineseCharFonts=" + needChineseCharFonts +
                ", needLatinFonts=" + needLatinFonts +
                ", needImageSrc=" + needImageSrc +
                ", needEpo=" + needEpo +
                ", backLight=" + backLight +
                ", gestureLight=" + gestureLight +
                ", antiLost=" + antiLost +
                ", trackEnable=" + trackEnable +
                ", weatherEnable=" + weatherEnable +
                ", antiDisturb=" + antiDisturb +
                ", messageLight=" + messageLight +
                ", highLight=" + highLight +
                ", sedentaryRemind=" + sedentaryRemind +
                ", wearMode=" + wearMode +
                ", autoHeartRate=" + autoHeartRate +
                ", autoSync=" + autoSync +
                ", hour12=" + hour12 +
                ", nightTime=" + nightTime +
                ", silentTime=" + silentTime +
                ", sedentaryTime=" + sedentaryTime +
                ", alarmCount=" + alarmCount +
                ", alarms=" + alarms +
                ", alarmVibrationLevel=" + alarmVibrationLevel +
                ", alarmVoiceLevel=" + alarmVoiceLevel +
                ", keyVibrationLevel=" + keyVibrationLevel +
                ", keyVoiceLevel=" + keyVoiceLevel +
                ", sportVibrationLevel=" + sportVibrationLevel +
                ", sportVoiceLevel=" + sportVoiceLevel +
                ", messageVibrationLevel=" + messageVibrationLevel +
                ", messageVoiceLevel=" + messageVoiceLevel +
                ", sedentaryReminderVoiceLevel=" + sedentaryReminderVoiceLevel +
                ", sedentaryReminderVibrationLevel=" + sedentaryReminderVibrationLevel +
                ", gpsEpoTimestamp=" + gpsEpoTimestamp +
                ", gpsEpoDuration=" + gpsEpoDuration +
                ", runningSettingInfoEntity=" + runningSettingInfo +
                ", cycleSettingInfoEntity=" + cycleSettingInfo +
                ", swimmingSettingInfoEntity=" + swimmingSettingInfo +
                '}';
    }
}
