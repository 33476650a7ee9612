/*
 * Keeps the app's cached list of feature items for a connected wearable. It builds the device's
 * first configuration from the user profile and stored settings, and sends single feature changes
 * to the device. updateFeature fills a DeviceConfigParam and hands it to DeviceInitializer. Its
 * callback replaces the cached list, keeps the returned ConfigResult in `device`, copies alarms
 * and do-not-disturb times into local storage, and may start a repair or a reconnect.
 * applyFeatureItem maps each FeatureType to one device command. On success the callback updates
 * `device`, swaps the cached item and tells listeners and the caller. init must run before
 * updateFeature, whose callback uses `repairer`. Most applyFeatureItem cases read or write
 * `device`, so they need a finished updateFeature.
 */
package com.yf.smart.weloopx.device.setting.feature;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.base.util.language.LanguageUtil;
import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.common.UnitSystem;
import com.yf.lib.bluetooth.command.entity.Alarm;
import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.bluetooth.command.model.LanguageType;
import com.yf.lib.bluetooth.command.model.ThemeColor;
import com.yf.lib.bluetooth.command.params.AlarmParam;
import com.yf.lib.bluetooth.command.params.AntiDisturbParam;
import com.yf.lib.bluetooth.command.params.BackLightParam;
import com.yf.lib.bluetooth.command.params.DeviceConfigParam;
import com.yf.lib.bluetooth.command.params.EnhancedVibrateParam;
import com.yf.lib.bluetooth.command.params.GestureLightParam;
import com.yf.lib.bluetooth.command.params.LanguageParam;
import com.yf.lib.bluetooth.command.params.SedentaryRemindParam;
import com.yf.lib.bluetooth.command.params.SwitchParam;
import com.yf.lib.bluetooth.command.params.WearModeParam;
import com.yf.lib.bluetooth.command.result.AntiDisturbResult;
import com.yf.lib.bluetooth.command.result.BackLightResult;
import com.yf.lib.bluetooth.command.result.ConfigResult;
import com.yf.lib.bluetooth.command.result.GestureLightResult;
import com.yf.lib.bluetooth.command.result.LanguageResult;
import com.yf.lib.bluetooth.command.result.SedentaryRemindResult;
import com.yf.lib.bluetooth.command.result.SwitchResult;
import com.yf.lib.bluetooth.command.result.WearModeResult;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AppSettingManager;
import com.yf.smart.weloopx.core.model.TimeFormatManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.AlarmEntity;
import com.yf.smart.weloopx.core.model.net.callback.DownloadCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao.config.UserConfigDao;
import com.yf.smart.weloopx.device.setting.control.DeviceSettingController;

import java.util.ArrayList;
import java.util.List;

/**
 * Readiness, the cached feature list and the device snapshot are all replaced together by the
 * initialization callback in updateFeature. Every later setter builds on that snapshot.
 */
public class FeatureModelImp extends DeviceSettingManager {

    /**
     * Config-store key for the run-track switch. The runningTrack case writes the same key as a
     * literal, so the two spellings must stay equal for updateFeature to read back what was saved.
     */
    private final String trackEnableKey = "KEY_TRACK_ENABLE";

    /**
     * Cached features reported by the device. The whole list is replaced inside a block that
     * synchronizes on this list, and getFeatureItems copies it under the same lock.
     */
    private final List<FeatureItem> featureItems = new ArrayList<>();
    /**
     * Listeners are always walked from last to first, and addListener keeps out null and duplicate
     * entries.
     */
    private final List<FeatureListener> listeners = new ArrayList<>();

    /**
     * Set by init. A value of 0 makes getLanguageType send language byte 0 instead of looking up
     * the user's or system language.
     */
    private byte deviceType = 1;
    /**
     * Checked in onFeaturesLoaded: when true and the loaded list holds a chinaDevice feature,
     * listeners are told to disconnect and the device is disconnected.
     */
    private boolean chinaDevice = false;

    /**
     * Device configuration returned by the last initialization. It is null until the first init
     * callback arrives, and the command callbacks and most getters dereference it.
     */
    ConfigResult device;
    /**
     * Captured by updateFeature from the user manager. It is used again later by the
     * do-not-disturb handling and by isWeatherEnabled.
     */
    UserConfigDao configDao;

    /**
     * True only after an initialization callback reports success. init, release and the start of
     * updateFeature all clear it.
     */
    private boolean ready;

    public FeatureModelImp() {
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Linear scan that returns the first item of the given type. It returns null when the type is
     * absent, for example before any initialization has filled the list.
     */
    @Override
    @Nullable
    public FeatureItem getFeatureItem(FeatureType featureType) {
        for (FeatureItem item : featureItems) {
            if (featureType == item.getType()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns a fresh copy taken under the list's lock, so callers can iterate while the init
     * callback clears and refills the cached list.
     */
    @Override
    public List<FeatureItem> getFeatureItems() {
        List<FeatureItem> items = new ArrayList<>();
        synchronized (featureItems) {
            items.addAll(featureItems);
            return items;
        }
    }

    /**
     * Records the device type, clears readiness and creates the repairer with its listener. This
     * must happen before updateFeature, whose callback calls the repairer.
     */
    @Override
    public void init(Context appContext, byte deviceType) {
        ready = false;
        this.deviceType = deviceType;
        repairListener = new Hey3sRepairer.RepairListener() {
            @Override
            public void onRepairSuccess(int typeInfo) {
                Logger.error("FeatureModelImp", " Repair hey3s bug success,type = " + typeInfo);
                // Only type info 1 ends the repair. Any other value is logged and the repair stays
                // open.
                if (typeInfo == 1) {
                    repairer.finishRepair();
                }
            }

            @Override
            public void onRepairFailed() {
                Logger.error("FeatureModelImp", " Error !!! Repair hey3s init device failed, connect device and retry");
                // A failed repair falls back to the same disconnect-and-connect cycle that is used
                // when initialization fails.
                reconnectDevice();
            }
        };
        repairer = new Hey3sRepairer(repairListener);
    }

    /**
     * Created in init. It stays null if init was never called.
     */
    private Hey3sRepairer repairer;
    private Hey3sRepairer.RepairListener repairListener;

    /**
     * Only clears readiness. The cached items, the device snapshot and the listeners are kept.
     */
    @Override
    public void release(Context appContext) {
        ready = false;
    }

    /**
     * Entry point for device initialization. It reads user and stored settings, builds one config
     * and lets the model-specific initializer send it and collect the feature list.
     */
    @Override
    public void updateFeature(DeviceManager deviceManager, UserManager userManager, DeviceSettingController settingManager) {
        Logger.debug("FeatureModelImp", " updateFeature() ");
        // Readiness is cleared before the checks. If the user or the config store is missing, the
        // method returns with readiness false and no callback ever arrives.
        ready = false;
        UserReaderEntity user = userManager.getUserReader();
        if (user == null) {
            Logger.error("FeatureModelImp", " User entity is null , can't init device");
            return;
        }
        configDao = userManager.getConfigDao();
        if (configDao == null) {
            Logger.error("FeatureModelImp", " User config dao is null , can't init device");
            return;
        }
        //追踪使能
        boolean trackEnable = configDao.getInt(trackEnableKey, 1) == 1;

        Logger.debug("FeatureModelImp", " 设置天气，初始化的参数 = " + configDao.getInt("KEY_WEATHER_ENABLE", 1));
        //天气使能
        boolean isWeather =  configDao.getInt("KEY_WEATHER_ENABLE", 1) == 1;

        //免打扰参数
        AntiDisturbParam antiDisturbParam = new AntiDisturbParam();
        // Starting point of the do-not-disturb range. The stored flag and the stored four-byte
        // range below may override it.
        antiDisturbParam.setStartHour(23).setStartMinute(0).setEndHour(7).setEndMinute(0);
        antiDisturbParam.setEnabled(true);

        byte[] antiDisturb = configDao.getBytes("antiDisturbTime");
        // A stored 0 disables do-not-disturb, and a missing key leaves it enabled. A valid stored
        // range below recomputes the flag and replaces this choice.
        if (configDao.getInt("enableDisturbTime", 1) ==0) {
            antiDisturbParam.setEnabled( false);
            Logger.debug("FeatureModelImp"," 勿扰：false ");
        }
//        开始时间、结束时间各两个字节：第一个字节为小时数，第二个字节为分钟
        if (antiDisturb != null && antiDisturb.length == 4) {
            // For a stored range {22, 0, 6, 30}, the range becomes 22:00-06:30. It is enabled
            // whenever the range is valid, not all day and not equal at both ends, whatever
            // enableDisturbTime says.
            antiDisturbParam.setStartHour(antiDisturb[0]).setStartMinute(antiDisturb[1]).setEndHour(antiDisturb[2]).setEndMinute(antiDisturb[3]);
            antiDisturbParam.setEnabled( !antiDisturbParam.isAllDay() && antiDisturbParam.isValid() && !antiDisturbParam.isSameTime());
            Logger.debug("FeatureModelImp"," 勿扰：时间点设置 = " + antiDisturbParam);
        }

//        NOW2
//        默认是23:00-07:00
        if (antiDisturb == null && DeviceModel.NOW2 == deviceManager.getDeviceModel()) {
            antiDisturbParam.setStartHour(23).setStartMinute(0).setEndHour(7).setEndMinute(0);
            configDao.putBytes("antiDisturbTime", new byte[] {(byte) antiDisturbParam.getStartHour(),
                    (byte) antiDisturbParam.getStartMinute(), (byte) antiDisturbParam.getEndHour(), (byte) antiDisturbParam.getEndMinute()});
        }

        // The profile fields go straight into the config. Sex maps any nonzero value to 1, and
        // time format, unit and display option are narrowed to bytes.
        DeviceConfigParam config = new DeviceConfigParam();
        config.setWeight(user.getWeight());
        config.setStature(user.getStature());
        config.setStepTarget(user.getStepValue());
        config.setTrackEnable(trackEnable);
        config.setWeatherEnable(isWeather);
        config.setAge(user.getAgeInYear());
        config.setColor(ThemeColor.defaultColor);
        config.setLightDuration((byte) 20);
        config.setVibrateLevel((byte) 0);
        config.setAntiDisturb(antiDisturbParam);
        config.setSex(user.getSex() == 0 ? (byte) 0 : (byte) 1);
        config.setTimeFormat((byte) TimeFormatManager.getInstance().getTimeFormat());
        config.setUnitSystem(UnitSystem.from((byte) user.getUnit()));
        // With deviceType 0 this sends 0. Otherwise it sends the ordinal of the user's or the
        // phone's language.
        config.setLanguage(getLanguageType());
        config.setDisplayOption((byte) AppSettingManager.getInstance().getDisplayOption());
        Logger.trace("FeatureModelImp", " Init device unit type  = " + user.getUnit()+", language type = " + config.getLanguage());

        Logger.trace("FeatureModelImp", "连接设备：16. -----> Start init device and get feature item list ");
        // The initializer is picked by the connected device model. Its callback may run after this
        // method has returned, so readiness stays false until then.
        DeviceInitializer.forModel(deviceManager.getDeviceModel()).initDevice(deviceManager,
                config, new DeviceInitializer.InitCallback() {
                    @Override
                    public void onInitComplete(TaskResultCode stopCode, List<FeatureItem> features, ConfigResult result) {
                        synchronized (featureItems) {
                            // A change is detected only by the number of items. A list of the same
                            // size with different contents does not trigger onFeaturesLoaded
                            // unless initialization failed.
                            boolean isNeedNoticeFeatureListChange = features.size() != featureItems.size();
                            boolean isSucceed = stopCode == TaskResultCode.success;
                            // Readiness mirrors the result, but the cached list and the device
                            // snapshot are replaced even when initialization fails.
                            ready = isSucceed;
                            featureItems.clear();
                            featureItems.addAll(features);
                            device = result;

                            Logger.trace("FeatureModelImp", "连接设备：17. -----> End init device, stopCode = " + stopCode.name() + (",isNeedNoticeFeatureListChange = " + isNeedNoticeFeatureListChange) + "， all feature item = " + features);
                            for (FeatureItem feature : features) {
                                // The alarm feature's value must be a List of Alarm, and the
                                // one-time-alarm handling in saveAlarms depends on it.
                                if (feature.getType() == FeatureType.alarm) {
                                    //是闹钟，存起来
                                    saveAlarms((List<Alarm>)feature.getValue());
                                } else if (feature.getType() == FeatureType.antiDisturb) {
                                    //免打扰，缓存时间
                                    TimeRange antiDisturbResult = (TimeRange) feature.getValue();
                                    // When the device reports an invalid range, or the same start
                                    // and end, the stored range is written into the feature's
                                    // TimeRange in place. A device range of 00:00-00:00 is shown
                                    // as the stored 23:00-07:00 if that was saved. Otherwise the
                                    // device range becomes the stored one.
                                    if (!antiDisturbResult.isValid() || antiDisturbResult.isSameTime()) {
                                        byte[] antiDisturb = configDao.getBytes("antiDisturbTime");
                                        if (antiDisturb != null && antiDisturb.length == 4) {
                                            antiDisturbResult.setStartHour(antiDisturb[0]).setStartMinute(antiDisturb[1]).setEndHour(antiDisturb[2]).setEndMinute(antiDisturb[3]);
                                        }
                                    } else {
                                        configDao.putBytes("antiDisturbTime", new byte[] {(byte) antiDisturbResult.getStartHour(),
                                                (byte) antiDisturbResult.getStartMinute(), (byte) antiDisturbResult.getEndHour(), (byte) antiDisturbResult.getEndMinute()});
                                    }

                                }
                            }
                            // Listeners get the whole list only when the item count changed or
                            // initialization failed. A successful init with an unchanged count
                            // notifies no one here.
                            if (isNeedNoticeFeatureListChange || !isSucceed) {
                                onFeaturesLoaded();
                            }

                            // Repair and reconnect are considered only in this device-info state.
                            // A needed repair takes priority over reconnecting after a failure.
                            if (DeviceManager.getInstance().getDeviceInfo() == DeviceInfo.protocolInstalled) {
                                if (isRepairNeeded()) {
                                    repairer.startRepair();
                                } else if (!isSucceed) {
                                    reconnectDevice();
                                }
                            }
                            // The sync hour is read from the result without a null check and
                            // stored as text.
                            DeviceManager.getInstance().setSyncHour(String.valueOf(result.getSyncHour()));
                        }
                    }
                });
    }

    /**
     * Delegates to the repairer and logs the answer. The repairer must already exist.
     */
    private boolean isRepairNeeded() {
        boolean isNeedRepair = repairer.isNeedRepair();
        Logger.debug("FeatureModelImp", " isNeedRepair  = " + isNeedRepair);
        return isNeedRepair;
    }

    /**
     * Reads the MAC address and name before disconnecting, so the connect call can target the same
     * device.
     */
    private void reconnectDevice() {
        String deviceAddress = DeviceManager.getInstance().getMacAddress();
        String deviceName = DeviceManager.getInstance().getDeviceName();
        Logger.error("FeatureModelImp", " Init device failed, to disconnect and connect deviceAddress = " + deviceAddress + ",deviceName  = " + deviceName);
        DeviceManager.getInstance().disconnect();
        DeviceManager.getInstance().connect(deviceAddress, deviceName);
    }

    /**
     * Converts the device's alarms into AlarmEntity objects and hands the whole list to the
     * controller. A null list leaves the controller untouched, and null entries are skipped.
     */
    private void saveAlarms(List<Alarm> alarms) {
        if (alarms == null) {
            return;
        }
        List<AlarmEntity> alarmEntities = new ArrayList<>();
        for (int i = 0; i<alarms.size(); i++) {
            Alarm singleAlarm = alarms.get(i);
            if (singleAlarm != null) {
                AlarmEntity alarmEntity = new AlarmEntity();
                alarmEntity.setRun(singleAlarm.isRun());
                // Zero-padded text: hour 7 and minute 5 become "07:05".
                alarmEntity.setTime(String.format("%02d:%02d",
                        singleAlarm.getHour(), singleAlarm.getMinute()));
                alarmEntity.setHour(singleAlarm.getHour());
                alarmEntity.setMinute(singleAlarm.getMinute());
                alarmEntity.setAlarmWeek(singleAlarm.getWeek());
                alarmEntity.setValid(singleAlarm.isValid());
                alarmEntity.setDelete(false);
                // A running one-time alarm goes through enableOnceTime. Every other alarm gets an
                // empty message.
                if (singleAlarm.isRun() && alarmEntity.isOnceAlarm()) {
                    AlarmEntity.enableOnceTime(alarmEntity);
                } else {
                    alarmEntity.setMsg("");
                }
                alarmEntities.add(alarmEntity);
            }
        }
        DeviceSettingController.getInstance().setAlarms(alarmEntities);
    }

    //设置
    @Override
    public void applyFeatureItem(@NonNull final DeviceManager deviceManager, @NonNull final FeatureItem item,
                                 @NonNull final DownloadCallback<FeatureItem> downloadCallback) {
        // Sends one command chosen by the item's type. The item's value must be the class each
        // case casts to, such as WearMode, BackLightLevel, AlarmParam, TimeRange or Integer. The
        // caller hears onSuccess with the item the device confirmed, or onFailure.
        final FeatureType featureType = item.getType();
        Logger.debug("FeatureModelImp", " Create feature item : " + item);
        switch (featureType) {
            case wearMode:
                FeatureItem newFeatureItem ;
                //当前是否是竖屏
                boolean isVertical = DeviceSettingManager.getInstance().isVertical();
                //组装模式
                WearMode wearMode = computeWearMode((WearMode) item.getValue(), isVertical);
                // The new item carries the combined mode as its value and the orientation as its
                // enabled flag. For a requested verticalRightHand while landscape, the mode sent
                // is rightHand.
                newFeatureItem = new FeatureItem(item.getType(), isVertical, wearMode);
                Logger.debug("FeatureModelImp", " 当前是否是竖屏 = " + isVertical + "， 穿戴模式 = " + wearMode);
                deviceManager.sendCommand(CommandType.setWearMode,
                        new WearModeParam((WearMode) newFeatureItem.getValue()), new FeatureCallback<WearModeResult>(downloadCallback, featureType) {

                            @Override
                            public void onSuccess(WearModeResult result) {
                                // The device snapshot takes the mode the device echoed back, not
                                // the request. Vertical display is true only for the two vertical
                                // modes.
                                device.setWearMode(result.getWearMode());
                                device.setVerticalDisplay(result.getWearMode() == WearMode.verticalLeftHand
                                        || result.getWearMode() == WearMode.verticalRightHand);
                                notifyFeatureItem(featureType, device.isVerticalDisplay(), result.getWearMode(), downloadCallback);
                            }
                        });
                break;
            case gestureLight:
                Logger.debug("FeatureModelImp", " case gestureLight");
                // The gesture-light command also carries the current enhanced-vibrate flag from
                // the snapshot, so that setting is resent unchanged.
                deviceManager.sendCommand(CommandType.setGestureLight,
                        new GestureLightParam(item.isEnabled(), device.isEnhancedVibrate()),
                        new FeatureCallback<GestureLightResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(GestureLightResult result) {
                                device.setGestureLight(result.isEnabled());
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            case enhancedVibrate:
                // Mirror of the gesture-light case: the current gesture-light flag is resent with
                // the new vibrate flag. The result's enabled flag is stored as the vibrate state.
                deviceManager.sendCommand(CommandType.setEnhancedVibrate,
                        new EnhancedVibrateParam(device.isGestureLight(), item.isEnabled()),
                        new FeatureCallback<GestureLightResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(GestureLightResult result) {
                                device.setEnhancedVibrate(result.isEnabled());
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            case landscapeDisplay:
                // An enabled item means landscape. The hand is kept from the current mode, so
                // verticalRightHand with enabled true becomes rightHand. An unknown or null mode
                // maps to leftHand when enabled and rightHand when not.
                WearMode wearModel = DeviceSettingManager.getInstance().getWearMode();
                Logger.debug("FeatureModelImp", " Cur wear mode = " + wearModel);
                if (wearModel == WearMode.leftHand || wearModel == WearMode.verticalLeftHand) {
                    wearModel = item.isEnabled() ? WearMode.leftHand : WearMode.verticalLeftHand;
                } else if (wearModel == WearMode.rightHand || wearModel == WearMode.verticalRightHand) {
                    wearModel = item.isEnabled() ? WearMode.rightHand : WearMode.verticalRightHand;
                } else {
                    wearModel = item.isEnabled() ? WearMode.leftHand : WearMode.rightHand;
                }
                Logger.debug("FeatureModelImp", " 穿戴模式wearModel = " + wearModel + ", 是否竖屏显示verticalDisplay is " + (item.isEnabled()));
                deviceManager.sendCommand(CommandType.setWearMode,
                        new WearModeParam(wearModel),
                        new FeatureCallback<WearModeResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(WearModeResult result) {
                                device.setWearMode(result.getWearMode());
                                device.setVerticalDisplay(result.getWearMode() == WearMode.verticalLeftHand
                                        || result.getWearMode() == WearMode.verticalRightHand);
                                // This item reports the inverse of vertical display, so its
                                // enabled flag stays true for landscape.
                                notifyFeatureItem(featureType, !device.isVerticalDisplay(), result.getWearMode(), downloadCallback);
                            }
                        });
                break;
            case verticalDisplay:
                //组装模式
                WearMode requestedWearMode = computeWearMode(DeviceSettingManager.getInstance().getWearMode(), item.isEnabled());
                newFeatureItem = new FeatureItem(item.getType(), item.isEnabled(), requestedWearMode);
                Logger.debug("FeatureModelImp", " 设置横竖屏: 组装后的 = " + requestedWearMode + "， newFeatureItem = " + newFeatureItem);
                deviceManager.sendCommand(CommandType.setWearMode,
                        new WearModeParam((WearMode) newFeatureItem.getValue()), new FeatureCallback<WearModeResult>(downloadCallback, featureType) {

                            @Override
                            public void onSuccess(WearModeResult result) {
                                device.setWearMode(result.getWearMode());
                                device.setVerticalDisplay(result.getWearMode() == WearMode.verticalLeftHand
                                        || result.getWearMode() == WearMode.verticalRightHand);
                                notifyFeatureItem(featureType, device.isVerticalDisplay(), result.getWearMode(), downloadCallback);
                            }
                        });
                break;
            case autoHeartRate:
                deviceManager.sendCommand(CommandType.setAutoHeartRate,
                        new SwitchParam(item.isEnabled()), new FeatureCallback<SwitchResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(SwitchResult result) {
                                device.setAutoHeartRate(result.isEnabled());
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            case antiLost:
                deviceManager.sendCommand(CommandType.setAntiLost,
                        new SwitchParam(item.isEnabled()), new FeatureCallback<SwitchResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(SwitchResult result) {
                                device.setAntiLost(result.isEnabled());
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            case highLight:
                AntiDisturbParam highLightParam = new AntiDisturbParam();
                // The period comes from the item value, which must be a TimeRange or null.
                highLightParam.setEnabled(item.isEnabled())
                        .setPeriod((TimeRange) item.getValue());

                deviceManager.sendCommand(CommandType.setHighLight,
                        highLightParam, new FeatureCallback<AntiDisturbResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(AntiDisturbResult result) {
                                // The device's answer is stored both as the high-light flag and as
                                // its time range, and the listeners get the same range as the item
                                // value.
                                device.setHighLight(result.isEnabled()).setHighLightTime(result);
                                notifyFeatureItem(featureType, result.isEnabled(), result, downloadCallback);
                            }
                        });
                break;
            case messageLight:
                deviceManager.sendCommand(CommandType.setMessageLight,
                        new SwitchParam(item.isEnabled()), new FeatureCallback<SwitchResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(SwitchResult result) {
                                device.setMessageLight(result.isEnabled());
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            case backLight:
                // The value must be a BackLightLevel. The confirmed item is always marked enabled,
                // with the returned level as its value.
                BackLightLevel backLight = (BackLightLevel) item.getValue();
                BackLightParam backLightParam = new BackLightParam(backLight);
                deviceManager.sendCommand(CommandType.setBackLight,
                        backLightParam, new FeatureCallback<BackLightResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(BackLightResult result) {
                                device.setBackLight(result.getBackLight());
                                notifyFeatureItem(featureType, true, result.getBackLight(), downloadCallback);
                            }
                        });
                break;
            case autoSync:
                deviceManager.sendCommand(CommandType.setAutoSyncSwitch,
                        new SwitchParam(item.isEnabled()), new FeatureCallback<SwitchResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(SwitchResult result) {
                                device.setAutoSync(result.isEnabled());
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            case autoLockScreen:
                deviceManager.sendCommand(CommandType.setAutoLockScreen,
                        new SwitchParam(item.isEnabled()), new FeatureCallback<SwitchResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(SwitchResult result) {
                                device.setAutoLockScreen(result.isEnabled());
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            case alarm:
                // The value must be an AlarmParam. This case uses the plain adapter, so a failure
                // only calls onFailure(-1, null) and does not re-announce the cached item to
                // listeners.
                final AlarmParam alarmParam = (AlarmParam) item.getValue();
                deviceManager.sendCommand(CommandType.sendAlarm,
                        alarmParam, new CommandCallbackAdapter() {
                            @Override
                            public void onComplete(TaskResultCode stopCode, CommandResult result) {
                                if (stopCode == TaskResultCode.success) {
                                    // The confirmed alarm is written into the snapshot at its
                                    // index, and the snapshot's whole alarm list becomes the new
                                    // item value.
                                    device.setAlarm(alarmParam.getIndex(), alarmParam.getAlarm());
                                    notifyFeatureItem(featureType, true, device.getAlarms(), downloadCallback);
                                } else {
                                    downloadCallback.onFailure(-1, null);
                                }
                            }
                        });
                break;
            case sedentaryRemind:
                SedentaryRemindResult sedentaryRemindResult = (SedentaryRemindResult) item.getValue();
                SedentaryRemindParam sedentaryRemindParam = new SedentaryRemindParam();
                sedentaryRemindParam.setEnabled(item.isEnabled());
                // When disabling, the start and end hours are set to 18 on the item's own
                // SedentaryRemindResult, so the caller's object changes too.
                if (!item.isEnabled()) {
                    sedentaryRemindResult.setStartHour(18);
                    sedentaryRemindResult.setEndHour(18);
                }
                sedentaryRemindParam.setRemind(sedentaryRemindResult);
                deviceManager.sendCommand(CommandType.setSedentaryRemind,
                        sedentaryRemindParam, new FeatureCallback<SedentaryRemindResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(SedentaryRemindResult result) {
                                device.setSedentaryRemind(result.isEnabled()).setSedentaryTime(result);
                                notifyFeatureItem(featureType, result.isEnabled(), result, downloadCallback);
                            }

                            @Override
                            public void onComplete(TaskResultCode stopCode, CommandResult result) {
                                super.onComplete(stopCode, result);
                            }
                        });
                break;
            case antiDisturb:
                //勿扰
                final TimeRange disturb = (TimeRange) item.getValue();
                AntiDisturbParam disturbParam = new AntiDisturbParam();
                disturbParam.setEnabled(item.isEnabled());
                disturbParam.setPeriod(disturb);
                deviceManager.sendCommand(CommandType.setAntiDisturb,
                        disturbParam, new FeatureCallback<AntiDisturbResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(AntiDisturbResult result) {
                                // A valid range with distinct ends is saved as four bytes.
                                // Otherwise the stored range is copied into the result before it
                                // goes into the snapshot and to listeners, just as updateFeature
                                // does at initialization.
                                if (result.isValid() && !result.isSameTime()) {
                                    configDao.putBytes("antiDisturbTime", new byte[] {(byte) result.getStartHour(),
                                            (byte) result.getStartMinute(), (byte) result.getEndHour(), (byte) result.getEndMinute()});
                                } else {
                                    byte[] antiDisturb = configDao.getBytes("antiDisturbTime");
                                    if (antiDisturb != null && antiDisturb.length == 4) {
                                        result.setStartHour(antiDisturb[0]).setStartMinute(antiDisturb[1]).setEndHour(antiDisturb[2]).setEndMinute(antiDisturb[3]);
                                    }
                                }
                                // The enabled flag is stored on its own, so updateFeature can
                                // restore it after a reconnect.
                                configDao.putInt("enableDisturbTime", result.isEnabled() ? 1 : 0);
                                device.setAntiDisturb(result.isEnabled()).setAntiDisturbTime(result);
                                notifyFeatureItem(featureType, result.isEnabled(), result, downloadCallback);
                            }
                        });
                break;
            case runningTrack:
                deviceManager.sendCommand(CommandType.setRunningTrack,
                        new SwitchParam(item.isEnabled()), new FeatureCallback<SwitchResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(SwitchResult result) {
                                // Only the config store changes. The snapshot is not updated, and
                                // the saved flag is sent to the device the next time updateFeature
                                // runs.
                                UserConfigDao trackDao = UserManager.getInstance().getConfigDao();
                                trackDao.putInt("KEY_TRACK_ENABLE", result.isEnabled() ? 1 : 0);
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            case weather:
                deviceManager.sendCommand(CommandType.switchWeather, new SwitchParam(item.isEnabled()), new FeatureCallback<SwitchResult>(downloadCallback, featureType) {

                    @Override
                    public void onSuccess(SwitchResult result) {
                        // Saves the switch under the key that updateFeature and isWeatherEnabled
                        // read, with 1 for on and 0 for off.
                        UserConfigDao configDao = UserManager.getInstance().getConfigDao();
                        Logger.debug("FeatureModelImp", " 设置天气，将要保存的开关值 = " + (result.isEnabled() ? 1 : 0));
                        configDao.putInt("KEY_WEATHER_ENABLE", result.isEnabled() ? 1 : 0);
                        notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                    }
                });
                break;
            case language:
                // The value must be an Integer language id. The snapshot keeps the confirmed
                // language's ordinal, not the requested id.
                LanguageType lt = LanguageType.getType((Integer) item.getValue());
                Logger.debug("FeatureModelImp", " language type  = " + lt);
                deviceManager.sendCommand(CommandType.setLanguage,
                        new LanguageParam(lt), new FeatureCallback<LanguageResult>(downloadCallback, featureType) {

                            @Override
                            public void onSuccess(LanguageResult result) {
                                device.setLanguageId(result.getLanguage().ordinal());
                                Logger.notice("FeatureModelImp", "Set language  result =  " + result.getLanguage().name() + ", save language id = " + device.getLanguageId());
                                notifyFeatureItem(featureType, true, result.getLanguage(), downloadCallback);
                            }
                        });
                break;
            case engine:
                deviceManager.sendCommand(CommandType.setEngine,
                        new SwitchParam(item.isEnabled()), new FeatureCallback<SwitchResult>(downloadCallback, featureType) {
                            @Override
                            public void onSuccess(SwitchResult result) {
                                device.setEngineSwitchOpen(result.isEnabled());
                                notifyFeatureItem(featureType, result.isEnabled(), null, downloadCallback);
                            }
                        });
                break;
            // Any type with no command re-announces its cached item to listeners and fails with
            // code 1001.
            default:
                notifyListeners(featureType);
                downloadCallback.onFailure(1001,null);
                break;
        }
    }

    /**
     * Turns a command completion into onSuccess or failure. On failure, listeners get the
     * unchanged cached item again and the caller gets onFailure(-1, null).
     */
    abstract class FeatureCallback<T extends CommandResult> extends CommandCallbackAdapter {

        private final DownloadCallback<FeatureItem> callback;

        private final FeatureType featureType;

        protected FeatureCallback(DownloadCallback<FeatureItem> callback, FeatureType featureType) {
            this.callback = callback;
            this.featureType = featureType;
        }

        @Override
        public void onComplete(TaskResultCode stopCode, CommandResult result) {
            // Success needs both the success code and a non-null result. The cast to T is
            // unchecked, so the command's result class must match T.
            if (stopCode == TaskResultCode.success && result != null) {
                onSuccess((T) result);
            } else {
                notifyListeners(featureType);
                callback.onFailure(-1, null);
            }
        }

        public abstract void onSuccess(T result);
    }

    /**
     * Builds the confirmed item, replaces the cached one and tells listeners, then reports success
     * to the caller. The caller hears success even when the type is missing from the cached list.
     */
    final void notifyFeatureItem(FeatureType featureType, boolean enable, Object value,
                                        DownloadCallback<FeatureItem> downloadCallback) {
        FeatureItem newItem = new FeatureItem(featureType, enable, value);
        updateFeatureItem(newItem);
        downloadCallback.onSuccess(newItem);
    }

    /**
     * Replaces the last cached item of the same type. Listeners hear about it only if such an item
     * existed, and they get a null list with the single item.
     */
    private void updateFeatureItem(FeatureItem item) {
        boolean needUpdate = false;
        int i;
        for (i = featureItems.size() - 1; i >= 0; i--) {
            if (featureItems.get(i).getType() == item.getType()) {
                featureItems.set(i, item);
                needUpdate = true;
                break;
            }
        }
        if (needUpdate) {
            for (i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onFeatureChanged(null, item);
            }
        }
    }

    /**
     * Re-sends the cached item of this type to every listener, last listener first. If the type is
     * not cached, nothing is sent.
     */
    private void notifyListeners(FeatureType featureType) {
        int i;
        FeatureItem featureItem = null;
        for (i = featureItems.size() - 1; i >= 0; i--) {
            if (featureItems.get(i).getType() == featureType) {
                featureItem = featureItems.get(i);
                break;
            }
        }

        if (featureItem != null) {
            for (i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onFeatureChanged(null, featureItem);
            }
        }
    }

    /**
     * Uses contains, so an equal listener is not added twice. Null is ignored.
     */
    @Override
    public void addListener(FeatureListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(FeatureListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Updates the cache and listeners without sending anything to the device. A type missing from
     * the list is dropped silently.
     */
    @Override
    public void putFeature(FeatureType featureType, boolean enable, Object value) {
        updateFeatureItem(new FeatureItem(featureType, enable, value));
    }

    /**
     * Works on a copy of the list. A disconnect is needed only if chinaDevice is set and the list
     * holds a chinaDevice item. Then each listener gets onDisconnectRequired instead of the list,
     * and the device is disconnected after every listener has been told.
     */
    private void onFeaturesLoaded() {
        List<FeatureItem> cache = getFeatureItems();

        boolean needDisconnect = false;
        if (chinaDevice) {
            for (FeatureItem item : cache) {
                if (item.getType() == FeatureType.chinaDevice) {
                    needDisconnect = true;
                    Logger.warn("FeatureModelImp", "连接的是国内设备，执行断连");
                    break;
                }
            }
        }

        int i;
        for (i = listeners.size() - 1; i >= 0; i--) {
            FeatureListener listener = listeners.get(i);
            if (needDisconnect) {
                listener.onDisconnectRequired();
            } else {
                listener.onFeatureChanged(cache, null);
            }
        }

        if (needDisconnect) {
            DeviceManager.getInstance().disconnect();
        }
    }

    /**
     * Reads the snapshot, so it needs a finished initialization callback.
     */
    @Override
    public WearMode getWearMode() {
        return device.getWearMode();
    }

    @Override
    public boolean isVertical() {
        return device.isVerticalDisplay();
    }

    @Override
    public int getGpsTimeInHours() {
        return device.getGpsHour();
    }

    @Override
    public int getDurationInSixHour() {
        return device.getDurationInSixHour();
    }

    /**
     * Reads the stored switch rather than the device snapshot. A missing key counts as enabled.
     */
    @Override
    public boolean isWeatherEnabled() {
        return configDao.getInt("KEY_WEATHER_ENABLE", 1) == 1;
    }

    /**
     * Returns false until an initialization has filled the snapshot.
     */
    @Override
    public boolean isAutoSyncEnabled() {
        if (device != null) {
            return device.isAutoSync();
        }
        return false;
    }

    /**
     * Takes effect at the next onFeaturesLoaded call.
     */
    @Override
    public void setChinaDevice(boolean chinaDevice) {
        this.chinaDevice = chinaDevice;
    }

    /**
     * Keeps the hand and sets the orientation from the flag. Any mode that is not a left-hand one,
     * including null, is treated as right hand, so null with true gives verticalRightHand.
     */
    private WearMode computeWearMode(WearMode wearMode, boolean isVertical) {
        WearMode wearModel = null;
        if (!isVertical) {
            if (wearMode == WearMode.verticalLeftHand || wearMode == WearMode.leftHand) {
                wearModel = WearMode.leftHand;
            } else {
                wearModel = WearMode.rightHand;
            }
        } else {
            //竖向
            if (wearMode == WearMode.leftHand || wearMode == WearMode.verticalLeftHand) {
                wearModel = WearMode.verticalLeftHand;
            } else {
                wearModel = WearMode.verticalRightHand;
            }
        }
        return wearModel;
    }

    /**
     * Device type 0 always gets 0. Otherwise the user's chosen language id is used, with -1
     * meaning no choice, in which case the phone's language is used. The LanguageType ordinal is
     * sent as one byte.
     */
    private byte getLanguageType() {
        if (deviceType == 0) {
            return 0;
        }
        //根据用户语言传下去
        int appLanguageId = AppSettingManager.getInstance().getDeviceLanguageId();
        LanguageType type = null;
        if (appLanguageId != -1) {
            type = LanguageType.getType(appLanguageId);
            Logger.info("FeatureModelImp", "User choice device language  " + type.name());
        } else {
            type = LanguageType.getType(LanguageUtil.getSystemLanguageId());
            Logger.info("FeatureModelImp", "Phone system language  " + type.name());
        }
        return (byte) type.ordinal();
    }
}
