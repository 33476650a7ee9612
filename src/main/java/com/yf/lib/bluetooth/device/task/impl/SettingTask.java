/*
 * Encodes the watch's key/value settings protocol. Static factories turn app parameters into a
 * SET, GET or ACTION frame; run sends that frame once, and the first answer goes through parse to
 * become the result. Subclasses pass their own frame to the constructor, or assign frame before
 * start, and override parse to decode the answer. The package-level encoders (setFrame, get, bool,
 * period, user, time, data) are shared with the config and other subclasses, so changing a layout
 * here changes what they send as well.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.entity.Alarm;
import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.bluetooth.command.model.LanguageType;
import com.yf.lib.bluetooth.command.model.ThemeColor;
import com.yf.lib.bluetooth.command.params.AlarmParam;
import com.yf.lib.bluetooth.command.params.AntiDisturbParam;
import com.yf.lib.bluetooth.command.params.DataParam;
import com.yf.lib.bluetooth.command.params.DataScreenParam;
import com.yf.lib.bluetooth.command.params.GpsLocationParam;
import com.yf.lib.bluetooth.command.params.MusicInfoParam;
import com.yf.lib.bluetooth.command.params.SedentaryRemindParam;
import com.yf.lib.bluetooth.command.params.SoundsVibrationParam;
import com.yf.lib.bluetooth.command.params.SportSumParam;
import com.yf.lib.bluetooth.command.params.SyncTimeParam;
import com.yf.lib.bluetooth.command.params.UserInfoParam;
import com.yf.lib.bluetooth.command.params.WeatherParam;

import java.nio.charset.Charset;

/**
 * One request and its answer. The watch keeps its settings as values under (key, index):
 * SET [0x10][key][index][value] stores one, GET [0x11][key][index] answers with it, ACTION
 * [0x12][action] makes the watch act. The answer payload is the task's result.
 */
public class SettingTask extends DeviceTask {

    /**
     * One of these command bytes leads every frame built in this class; each task built here sends
     * exactly one frame.
     */
    public static final int CMD_SET = 0x10;
    public static final int CMD_GET = 0x11;
    public static final int CMD_ACTION = 0x12;

    /**
     * Setting keys, with their values: bool = [0|1]; period = [on, start h, start min, end h,
     * end min]; data = the payload bytes as given.
     */
    public static final int KEY_ALARM = 1; // index: slot; [run, hour, minute, week]
    /**
     * As built by user(): weight and step goal go through TaskRunner.le, and the value is 10 bytes
     * in all.
     */
    public static final int KEY_USER = 2; // [weight(2), height, age, step goal(4), sex, unit]
    public static final int KEY_WEATHER = 3; // data; index 1: three days
    public static final int KEY_TIME = 4; // [12-hour, seconds since 1970 (4)]
    public static final int KEY_GPS_LOCATION = 5; // data
    public static final int KEY_GESTURE = 6; // [bit 1 gesture light, bit 2 enhanced vibrate]
    public static final int KEY_SPORT_SUM = 7; // data
    public static final int KEY_ANTI_DISTURB = 8; // period
    public static final int KEY_HIGH_LIGHT = 9; // period
    public static final int KEY_NIGHT_TIME = 10; // period
    public static final int KEY_SEDENTARY = 11; // [on, interval, threshold(2), start min(2), end min(2)]
    public static final int KEY_HEART_RATE = 12; // bool
    public static final int KEY_ANTI_LOST = 13; // bool
    public static final int KEY_VIBRATE = 14; // bool
    public static final int KEY_RIDING_TRACK = 15; // bool
    public static final int KEY_RUNNING_TRACK = 16; // bool
    public static final int KEY_AUTO_SYNC = 17; // bool
    public static final int KEY_WEATHER_SWITCH = 18; // bool
    public static final int KEY_AUTO_LOCK = 19; // bool
    public static final int KEY_ENGINE = 20; // bool
    public static final int KEY_MESSAGE_LIGHT = 21; // bool
    public static final int KEY_MUSIC_INFO = 22; // data
    public static final int KEY_INCOMING_CALL = 23; // data
    public static final int KEY_SOUNDS = 24; // [sound, vibration, level]
    public static final int KEY_DATA_SCREEN = 25; // index: screen; data
    public static final int KEY_BACK_LIGHT = 26; // [BackLightLevel]
    public static final int KEY_TAILLIGHT = 27; // [mode]
    public static final int KEY_MUSIC_EQ = 28; // [band gains]
    public static final int KEY_COLOR = 29; // [ThemeColor]
    public static final int KEY_WEAR_MODE = 30; // [WearMode]
    public static final int KEY_SMB_MAC = 31; // text
    public static final int KEY_SPEAKER = 32; // [level]
    public static final int KEY_LANGUAGE = 33; // [LanguageType]
    public static final int KEY_DISPLAY = 34; // [light duration, vibrate level, display option]
    public static final int KEY_NOTIFICATION = 35; // data
    public static final int KEY_ANT = 36; // index: action; answer: DeviceInfo or nothing
    /**
     * Keys the watch fills itself, read with GET.
     */
    public static final int KEY_EPO = 40; // [gps hours, six-hour blocks, crc(4) per EPO file]
    public static final int KEY_SYNC_HOUR = 41; // [hour]
    public static final int KEY_CHARGING = 42; // [charging]
    public static final int KEY_OTA = 43; // OTA information
    public static final int KEY_WATCH_FACES = 44; // [id] per installed face

    /**
     * Action codes, sent by action() as the single byte after CMD_ACTION.
     */
    public static final int ACTION_CAMERA_VIEW = 1;
    public static final int ACTION_VIDEO_VIEW = 2;
    public static final int ACTION_DIAL_VIEW = 3;
    public static final int ACTION_RESTART = 4;
    public static final int ACTION_RESET = 5;
    public static final int ACTION_RESET_COROS = 6;
    public static final int ACTION_UNBIND = 7;
    public static final int ACTION_EXIT_FIND_PHONE = 8;

    /**
     * The frame is not final: DataScreenTask replaces it after construction, and run sends
     * whatever it holds at that moment.
     */
    protected byte[] frame;

    /**
     * This is protected, so tasks come only from subclasses and the factories below. The array is
     * stored as given, not copied.
     */
    protected SettingTask(byte... frame) {
        this.frame = frame;
    }

    @Override
    protected void run() {
        // The whole frame goes out as one request; no second request follows.
        request(frame);
    }

    @Override
    protected void onAnswer(byte[] payload) {
        // The first answer ends the task, and the callback receives the parsed object rather than
        // the raw bytes.
        finish(StopCode.success, parse(payload));
    }

    /**
     * The result made of the answer payload.
     */
    protected Object parse(byte[] payload) {
        // By default the raw answer bytes are the result; subclasses override this to decode them.
        return payload;
    }

    static byte[] setFrame(int key, int index, byte... value) {
        // Key and index are cast to bytes, so only their low 8 bits are sent. For example,
        // setFrame(KEY_ALARM, 2, 1, 7, 30, 0x7F) gives [0x10, 1, 2, 1, 7, 30, 0x7F].
        return TaskRunner.cat(new byte[]{CMD_SET, (byte) key, (byte) index}, value);
    }

    private static SettingTask put(int key, int index, byte... value) {
        return new SettingTask(setFrame(key, index, value));
    }

    static byte[] get(int key, int index) {
        // A three-byte GET frame. The parsers in this package read the answer from byte 0 as the
        // stored value itself.
        return new byte[]{CMD_GET, (byte) key, (byte) index};
    }

    private static SettingTask action(int action) {
        // A two-byte frame: CMD_ACTION and the action code, with no key, index or value.
        return new SettingTask((byte) CMD_ACTION, (byte) action);
    }

    static byte bool(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    static byte[] data(CommandPayload param) {
        // Only a DataParam contributes bytes. Any other payload type, or a DataParam whose data is
        // null, sends an empty value.
        byte[] data = param instanceof DataParam ? ((DataParam) param).getData() : null;
        return data == null ? new byte[0] : data;
    }

    static byte[] period(boolean on, TimeRange range) {
        // Five bytes in the period layout, with each hour and minute cast to one byte. range() in
        // ConfigDeviceTask reads them back from bytes 1 to 4.
        return new byte[]{bool(on), (byte) range.getStartHour(), (byte) range.getStartMinute(),
                (byte) range.getEndHour(), (byte) range.getEndMinute()};
    }

    static byte[] user(int weight, int height, int age, int stepGoal, int sex, int unit) {
        // Ten bytes in KEY_USER order: weight (2 bytes) and step goal (4 bytes) go through
        // TaskRunner.le, while height, age, sex and unit are each cut to one byte.
        return TaskRunner.cat(TaskRunner.le(weight, 2), new byte[]{(byte) height, (byte) age},
                TaskRunner.le(stepGoal, 4), new byte[]{(byte) sex, (byte) unit});
    }

    static byte[] time(boolean hour12, long millis) {
        // Milliseconds become whole seconds by integer division, so 12,345 ms is sent as 12, in 4
        // bytes.
        return TaskRunner.cat(new byte[]{bool(hour12)}, TaskRunner.le(millis / 1000, 4));
    }

    public static SettingTask alarm(AlarmParam param) {
        Alarm alarm = param.getAlarm();
        // The slot comes from the param's index, so each slot is a separate value on the watch.
        // The four value bytes match what alarm() in ConfigDeviceTask decodes.
        return put(KEY_ALARM, param.getIndex(), bool(alarm.isRun()), (byte) alarm.getHour(),
                (byte) alarm.getMinute(), (byte) alarm.getWeek());
    }

    public static SettingTask corosAlarm(AlarmParam param) {
        // Builds exactly the same frame as alarm.
        return alarm(param);
    }

    public static SettingTask userInfo(UserInfoParam p) {
        // Writes the same 10-byte user value that ConfigDeviceTask puts in its KEY_USER entry.
        return put(KEY_USER, 0, user(p.getWeight(), p.getHeight(), p.getAge(), p.getStepGoal(), p.getSex(), p.getUnitType()));
    }

    public static SettingTask toCameraView() {
        return action(ACTION_CAMERA_VIEW);
    }

    public static SettingTask toVideoView() {
        return action(ACTION_VIDEO_VIEW);
    }

    public static SettingTask toDialView() {
        return action(ACTION_DIAL_VIEW);
    }

    public static SettingTask weather(WeatherParam param) {
        // Both weather factories write under KEY_WEATHER and differ only in the index: 0 here, 1
        // in weather3Day.
        return put(KEY_WEATHER, 0, data(param));
    }

    public static SettingTask weather3Day(DataParam param) {
        return put(KEY_WEATHER, 1, data(param));
    }

    public static SettingTask syncTime(SyncTimeParam param) {
        // The time comes from the param and is treated as milliseconds, unlike ConfigDeviceTask,
        // which uses the phone clock.
        return put(KEY_TIME, 0, time(param.isHour12(), param.getTime()));
    }

    public static SettingTask gpsLocation(GpsLocationParam param) {
        return put(KEY_GPS_LOCATION, 0, data(param));
    }

    public static SettingTask gestureLight(byte value) {
        // The byte is sent as given; GestureLightParam's option masks read the same bits back in
        // ConfigDeviceTask.
        return put(KEY_GESTURE, 0, value);
    }

    public static SettingTask sportSum(SportSumParam param) {
        return put(KEY_SPORT_SUM, 0, data(param));
    }

    public static SettingTask antiDisturb(boolean on, AntiDisturbParam param) {
        // AntiDisturbParam supplies the TimeRange. The on flag is passed separately, so the
        // param's own state is not used here.
        return put(KEY_ANTI_DISTURB, 0, period(on, param));
    }

    public static SettingTask corosAntiDisturb(boolean on, AntiDisturbParam param) {
        // Builds exactly the same frame as antiDisturb.
        return antiDisturb(on, param);
    }

    public static SettingTask highLight(boolean on, AntiDisturbParam param) {
        // This is the same five-byte period as anti-disturb, under its own key; nightTime below
        // does likewise.
        return put(KEY_HIGH_LIGHT, 0, period(on, param));
    }

    public static SettingTask nightTime(boolean on, AntiDisturbParam param) {
        return put(KEY_NIGHT_TIME, 0, period(on, param));
    }

    public static SettingTask sedentaryRemind(SedentaryRemindParam p) {
        // Eight bytes in the order sedentary() in ConfigDeviceTask reads back: flag, interval,
        // then threshold, start and end through TaskRunner.le in 2 bytes each.
        return put(KEY_SEDENTARY, 0, TaskRunner.cat(new byte[]{bool(p.isEnabled()), (byte) p.getInterval()},
                TaskRunner.le(p.getThreshold(), 2), TaskRunner.le(p.getStartTime(), 2), TaskRunner.le(p.getEndTime(), 2)));
    }

    public static SettingTask chargingState() {
        // This is a GET, and parse is not overridden, so the result is the watch's raw charging
        // bytes.
        return new SettingTask(get(KEY_CHARGING, 0));
    }

    public static SettingTask autoHeartRate(boolean on) {
        // Each boolean switch from here on writes a one-byte 0/1 value at index 0 of its own key.
        return put(KEY_HEART_RATE, 0, bool(on));
    }

    public static SettingTask antiLost(boolean on) {
        return put(KEY_ANTI_LOST, 0, bool(on));
    }

    public static SettingTask vibrate(boolean on) {
        return put(KEY_VIBRATE, 0, bool(on));
    }

    public static SettingTask ridingTrack(boolean on) {
        return put(KEY_RIDING_TRACK, 0, bool(on));
    }

    public static SettingTask runningTrack(boolean on) {
        return put(KEY_RUNNING_TRACK, 0, bool(on));
    }

    public static SettingTask autoSync(boolean on) {
        return put(KEY_AUTO_SYNC, 0, bool(on));
    }

    public static SettingTask switchWeather(boolean on) {
        return put(KEY_WEATHER_SWITCH, 0, bool(on));
    }

    public static SettingTask autoLockScreen(boolean on) {
        return put(KEY_AUTO_LOCK, 0, bool(on));
    }

    public static SettingTask engine(boolean on) {
        return put(KEY_ENGINE, 0, bool(on));
    }

    public static SettingTask restart() {
        // Restart, reset, unbind, exit find-phone and the view switches carry no value; the watch
        // acts on the action code alone.
        return action(ACTION_RESTART);
    }

    public static SettingTask reset() {
        return action(ACTION_RESET);
    }

    public static SettingTask resetCorosWatch() {
        return action(ACTION_RESET_COROS);
    }

    public static SettingTask unbind() {
        return action(ACTION_UNBIND);
    }

    public static SettingTask exitFindPhone() {
        return action(ACTION_EXIT_FIND_PHONE);
    }

    public static SettingTask musicInfo(MusicInfoParam param) {
        return put(KEY_MUSIC_INFO, 0, data(param));
    }

    public static SettingTask incomingCall(CommandPayload param) {
        return put(KEY_INCOMING_CALL, 0, data(param));
    }

    public static SettingTask soundsVibration(SoundsVibrationParam p) {
        // Sound and vibration are sent as 0/1 flags and the level as one byte, in that order.
        return put(KEY_SOUNDS, 0, bool(p.getSound()), bool(p.getVibration()), (byte) p.getLevel());
    }

    public static SettingTask dataScreen(DataScreenParam param) {
        // The param's index selects which screen is written, the same index that
        // DataScreenTask.screenIndex reads.
        return put(KEY_DATA_SCREEN, param.getIndex(), data(param));
    }

    /**
     * The set overloads choose the key from the argument type. Enums go as their ordinal, and
     * ConfigDeviceTask maps the byte back through values(), so reordering BackLightLevel,
     * ThemeColor, WearMode or LanguageType changes what the watch receives and how it is read.
     */
    public static SettingTask set(BackLightLevel level) {
        return put(KEY_BACK_LIGHT, 0, (byte) level.ordinal());
    }

    /**
     * A single byte selects the taillight, while a byte array goes to the music EQ and a boolean
     * to the message light; the argument's exact type decides the key.
     */
    public static SettingTask set(byte taillight) {
        return put(KEY_TAILLIGHT, 0, taillight);
    }

    public static SettingTask set(byte[] musicEq) {
        return put(KEY_MUSIC_EQ, 0, musicEq);
    }

    public static SettingTask set(boolean messageLight) {
        return put(KEY_MESSAGE_LIGHT, 0, bool(messageLight));
    }

    public static SettingTask set(ThemeColor color) {
        return put(KEY_COLOR, 0, (byte) color.ordinal());
    }

    public static SettingTask set(WearMode wearMode) {
        return put(KEY_WEAR_MODE, 0, (byte) wearMode.ordinal());
    }

    public static SettingTask set(String smbMac) {
        // The text is sent as its UTF-8 bytes, and its length is set only by where the frame ends.
        return put(KEY_SMB_MAC, 0, smbMac.getBytes(Charset.forName("UTF-8")));
    }

    public static SettingTask set(int speaker) {
        // An int sets the speaker level, cut to one byte. A byte argument would instead select the
        // taillight overload, so set(3) and set((byte) 3) write different keys.
        return put(KEY_SPEAKER, 0, (byte) speaker);
    }

    public static SettingTask set(LanguageType language) {
        // ConfigDeviceTask reads this byte back as a plain language id, not as a LanguageType.
        return put(KEY_LANGUAGE, 0, (byte) language.ordinal());
    }
}
