/*
 * Collects a device's reported configuration in one mutable object: display, vibration, reminder
 * and do-not-disturb switches, alarms, personal data, language, GPS data and sync hour. Callers
 * fill it through setters, many of which return this for chaining, and toString prints most fields
 * for logs. The do-not-disturb setters keep the flag in step with its time range: an invalid range
 * turns the flag off, and the range form replaces each out-of-range hour or minute part on its
 * own.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.entity.Alarm;
import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.MessageFilter;
import com.yf.lib.bluetooth.command.entity.PhoneType;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.entity.TimeValidator;
import com.yf.lib.bluetooth.command.entity.VibrateLevel;
import com.yf.lib.bluetooth.command.entity.WearMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigResult implements CommandResult {

    //回复的所有闹钟.
    private final Alarm[] nightAlarms = new Alarm[2];
    /**
     * Holds alarms in the order addAlarm was called. getAlarms hands out this list itself, so
     * callers' changes show up here.
     */
    private final List<Alarm> alarms = new ArrayList<>();
    private boolean messageLight; //消息提醒.
    private boolean highLight; //高亮亮屏.
    private boolean gestureLight; //抬手亮屏.
    private boolean activated;
    private boolean enhancedVibrate; //强化震动.
    private boolean sedentaryRemind; //久坐提醒.
    private boolean antiDisturb; //勿扰.
    private boolean autoHeartRate; //自动心率.
    private boolean antiLost; //防丢器配置.
    private boolean verticalDisplay; //竖屏显示.
    private boolean trackEnable; //运动轨迹.
    private boolean weatherEnable; //天气显示.
    private boolean needToRestoreRec; //需要恢复记录.
    private boolean autoSync; //自动同步.
    private MessageFilter messageFilter; //信息过滤.
    /**
     * backLight and vibrate start at off, so they are non-null until a caller sets null.
     */
    private BackLightLevel backLight = BackLightLevel.off; //背光
    private VibrateLevel vibrate = VibrateLevel.off; //震动设置.
    private boolean autoLockScreen; //自动锁屏
    private TimeRange antiDisturbTime; //勿扰时间段
    private TimeRange highLightTime; //高亮时间段
    private WearMode wearMode; //佩戴模式
    private SedentaryRemindResult sedentaryTime;
    private int languageId; //语言id
    private PhoneType phoneType; //手机类型
    private int heightInCm; //身高
    private int weightInGram; //体重
    private int goalStep; //目标步数
    private byte[] mac;
    private int tpSignature;
    /**
     * gpsHour and syncHour start at -1 rather than Java's default 0, so their getters return -1
     * until set. That keeps them distinct from a stored 0.
     */
    private int gpsHour = -1;
    private String gpsChipType;
    private String gpsFirmwareVersion;
    private int dataVersion = 0;
    /**
     * Stored as a count of six-hour blocks with no conversion here; for example, 4 stands for 24
     * hours.
     */
    private int durationInSixHour;//多少个6小时
    private boolean engineSwitchOpen;
    private int syncHour = -1;  //自动同步时间

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }


    public boolean isNeedToRestoreRec() {
        return needToRestoreRec;
    }

    public void setNeedToRestoreRec(boolean needToRestoreRec) {
        this.needToRestoreRec = needToRestoreRec;
    }


    public boolean isEngineSwitchOpen() {
        return engineSwitchOpen;
    }

    public void setEngineSwitchOpen(boolean engineSwitchOpen) {
        this.engineSwitchOpen = engineSwitchOpen;
    }

    /**
     * Arrays.toString prints byte arrays as signed decimals, so a mac byte of 0xA1 shows as -95.
     * Null arrays and objects print as null. syncHour is not included.
     */
    @Override
    public String toString() {
        return "YfBtResultConfig{" +
                "nightAlarms=" + Arrays.toString(nightAlarms) +
                ", alarms=" + alarms +
                ", messageLight=" + messageLight +
                ", highLight=" + highLight +
                ", gestureLight=" + gestureLight +
                ", activated=" + activated +
                ", enhancedVibrate=" + enhancedVibrate +
                ", sedentaryRemind=" + sedentaryRemind +
                ", antiDisturb=" + antiDisturb +
                ", autoHeartRate=" + autoHeartRate +
                ", antiLost=" + antiLost +
                ", verticalDisplay=" + verticalDisplay +
                ", trackEnable=" + trackEnable +
                ", weatherEnable=" + weatherEnable +
                ", needToRestoreRec=" + needToRestoreRec +
                ", autoSync=" + autoSync +
                ", wearMode=" + wearMode +
                ", highLightTime=" + highLightTime +
                ", sedentaryTime=" + sedentaryTime +
                ", backLight=" + backLight +
                ", vibrate=" + vibrate +
                ", messageFilter=" + messageFilter +
                ", antiDisturbTime=" + antiDisturbTime +
                ", languageId=" + languageId +
                ", phoneType=" + phoneType +
                ", heightInCm=" + heightInCm +
                ", weightInGram=" + weightInGram +
                ", goalStep=" + goalStep +
                ", mac=" + Arrays.toString(mac) +
                ", tpSignature=" + tpSignature +
                ", gpsHour=" + gpsHour +
                ", durationInSixHour=" + durationInSixHour +
                ", gpsChipType='" + gpsChipType + '\'' +
                ", gpsFirmwareVersion='" + gpsFirmwareVersion + '\'' +
                ", dataVersion=" + dataVersion +
                ", autoLockScreen=" + autoLockScreen +
                ", engineSwitchOpen=" + engineSwitchOpen +
                '}';
    }

    public boolean isMessageLight() {
        return messageLight;
    }

    /**
     * Like the other setters that return ConfigResult, this allows chains such as
     * setMessageLight(true).setHighLight(false).
     */
    public ConfigResult setMessageLight(boolean messageLight) {
        this.messageLight = messageLight;
        return this;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public ConfigResult setHighLight(boolean highLight) {
        this.highLight = highLight;
        return this;
    }

    public boolean isGestureLight() {
        return gestureLight;
    }

    public ConfigResult setGestureLight(boolean gestureLight) {
        this.gestureLight = gestureLight;
        return this;
    }

    public boolean isEnhancedVibrate() {
        return enhancedVibrate;
    }

    public ConfigResult setEnhancedVibrate(boolean enhancedVibrate) {
        this.enhancedVibrate = enhancedVibrate;
        return this;
    }

    public boolean isSedentaryRemind() {
        return sedentaryRemind;
    }

    public ConfigResult setSedentaryRemind(boolean sedentaryRemind) {
        this.sedentaryRemind = sedentaryRemind;
        return this;
    }

    public boolean isAntiDisturb() {
        return antiDisturb;
    }

    public ConfigResult setAntiDisturb(boolean antiDisturb) {
        this.antiDisturb = antiDisturb;
        return this;
    }

    public boolean isAutoHeartRate() {
        return autoHeartRate;
    }

    public ConfigResult setAutoHeartRate(boolean autoHeartRate) {
        this.autoHeartRate = autoHeartRate;
        return this;
    }


    public BackLightLevel getBackLight() {
        return backLight;
    }

    public ConfigResult setBackLight(BackLightLevel backLight) {
        this.backLight = backLight;
        return this;
    }

    public ConfigResult setMessageFilter(MessageFilter messageFilter) {
        this.messageFilter = messageFilter;
        return this;
    }

    /**
     * Wraps the index onto the two slots with %, so index 3 lands in slot 1 and replaces what was
     * there. A negative index gives a negative remainder, such as -1, and throws
     * ArrayIndexOutOfBoundsException.
     */
    public ConfigResult setNightAlarm(int index, Alarm alarm) {
        nightAlarms[index % nightAlarms.length] = alarm;
        return this;
    }

    /**
     * Appends the alarm; duplicates and null are kept as given.
     */
    public ConfigResult addAlarm(Alarm alarm) {
        alarms.add(alarm);
        return this;
    }

    /**
     * Replaces an existing entry only. List.set needs 0 <= index < size, so with two alarms added,
     * index 2 throws IndexOutOfBoundsException.
     */
    public ConfigResult setAlarm(int index, Alarm alarm) {
        alarms.set(index, alarm);
        return this;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public TimeRange getAntiDisturbTime() {
        return antiDisturbTime;
    }

    /**
     * A valid range is stored as given and leaves the antiDisturb flag alone. An invalid one is
     * replaced by 00:00 to 00:00 and the flag is forced off. The explicit false must follow the
     * range call, because that call sets the flag from the zero range's own validity. A null
     * argument throws NullPointerException at isValid.
     */
    public ConfigResult setAntiDisturbTime(TimeRange antiDisturbTime) {
        this.antiDisturbTime = antiDisturbTime;
        if (!antiDisturbTime.isValid()) {
            setAntiDisturbTimeRange(0, 0, 0, 0);
            setAntiDisturb(false);
        }
        return this;
    }

    //非法的时间值按0处理
    public ConfigResult setAntiDisturbTimeRange(int fromHour, int fromMinute, int toHour, int toMinute) {
        TimeRange range = new TimeRange();
        range.setStartHour(TimeValidator.isValidHour(fromHour) ? fromHour : 0);
        range.setStartMinute(TimeValidator.isValidMinute(fromMinute) ? fromMinute : 0);
        range.setEndHour(TimeValidator.isValidHour(toHour) ? toHour : 0);
        range.setEndMinute(TimeValidator.isValidMinute(toMinute) ? toMinute : 0);
        this.antiDisturbTime = range;
        return setAntiDisturb(range.isValid());
    }

    public int getLanguageId() {
        return languageId;
    }

    public ConfigResult setLanguageId(int languageId) {
        this.languageId = languageId;
        return this;
    }

    public ConfigResult setPhoneType(PhoneType phoneType) {
        this.phoneType = phoneType;
        return this;
    }

    public boolean isAntiLost() {
        return antiLost;
    }

    public ConfigResult setAntiLost(boolean antiLost) {
        this.antiLost = antiLost;
        return this;
    }

    /**
     * Keeps the array reference passed in; toString prints it with Arrays.toString.
     */
    public ConfigResult setMac(byte[] mac) {
        this.mac = mac;
        return this;
    }


    public boolean isVerticalDisplay() {
        return verticalDisplay;
    }

    public ConfigResult setVerticalDisplay(boolean verticalDisplay) {
        this.verticalDisplay = verticalDisplay;
        return this;
    }

    public WearMode getWearMode() {
        return wearMode;
    }

    public ConfigResult setWearMode(WearMode wearMode) {
        this.wearMode = wearMode;
        return this;
    }

    public SedentaryRemindResult getSedentaryTime() {
        return sedentaryTime;
    }

    public ConfigResult setSedentaryTime(SedentaryRemindResult sedentaryTime) {
        this.sedentaryTime = sedentaryTime;
        return this;
    }

    public TimeRange getHighLightTime() {
        return highLightTime;
    }

    public ConfigResult setHighLightTime(TimeRange highLightTime) {
        this.highLightTime = highLightTime;
        return this;
    }

    /**
     * From here down, the setters return void, so they cannot join a chain of the fluent setters
     * above.
     */
    public void setVibrate(VibrateLevel vibrate) {
        this.vibrate = vibrate;
    }


    public void setTrackEnable(boolean trackEnable) {
        this.trackEnable = trackEnable;
    }

    public void setWeatherEnable(boolean weatherEnable) {
        this.weatherEnable = weatherEnable;
    }

    public void setTpSignature(int tpSignature) {
        this.tpSignature = tpSignature;
    }

    public void setGpsHour(int gpsHour) {
        this.gpsHour = gpsHour;
    }

    public int getGpsHour() {
        return gpsHour;
    }

    public void setDurationInSixHour(int durationInSixHour) {
        this.durationInSixHour = durationInSixHour;
    }

    public int getDurationInSixHour() {
        return durationInSixHour;
    }

    public void setGpsChipType(String gpsChipType) {
        this.gpsChipType = gpsChipType;
    }

    public void setGpsFirmwareVersion(String gpsFirmwareVersion) {
        this.gpsFirmwareVersion = gpsFirmwareVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public boolean isAutoLockScreen() {
        return autoLockScreen;
    }

    public void setAutoLockScreen(boolean autoLockScreen) {
        this.autoLockScreen = autoLockScreen;
    }

    public int getSyncHour() {
        return syncHour;
    }

    public void setSyncHour(int syncHour) {
        this.syncHour = syncHour;
    }
}
