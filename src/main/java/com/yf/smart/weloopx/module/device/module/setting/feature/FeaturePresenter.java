/*
 * Drives the device feature-settings screen. It builds the ordered list of feature rows from
 * DeviceSettingManager's cache, turns switch taps into feature items sent through applyFeatureItem
 * or into raw device commands, and reports progress and outcome to a FeatureView. Most setters run
 * the same cycle: show the synchronizing indicator, send, then dismiss it and show success or
 * failure. On failure many of them redraw the whole list from the manager, so switches fall back
 * to the watch's state. setView should come before start, because start pushes the list only when
 * a view is set and registers a listener that writes to the view until stop removes it.
 */
package com.yf.smart.weloopx.module.device.module.setting.feature;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.gattlib.broadcast.ConfigManager;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.notification.NotificationAccess;
import com.yf.gattlib.notification.NotificationPushControl;
import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.params.SmbMacParam;
import com.yf.lib.bluetooth.command.result.SedentaryRemindResult;
import com.yf.lib.bluetooth.command.setting.ReminderParams;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.net.callback.DownloadCallback;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureListener;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.weather.CityCacheEntity;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import java.util.ArrayList;
import java.util.List;

public class FeaturePresenter extends BasePresenter {

    private static final String TAG = "BaseFeaturePresenter";
    /**
     * Key in ConfigManager's store where the running-track switch result is saved after each
     * attempt.
     */
    private static final String KEY_TRAJECTORY_SWITCH = "KEY_TRAJECTORY_SWITCH";
    /**
     * User config key whose stored bytes are cleared when the device is reset.
     */
    private static final String KEY_ANTI_DISTURB_TIME = "antiDisturbTime";
    /**
     * Action of the broadcast sent after the default notification whitelist is rewritten.
     */
    private static final String ACTION_UPDATE_WHITE_APP = "com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP";

    private FeatureView view;
    /**
     * Last list pushed to the view, rebuilt by start and refreshFeatures.
     */
    private List<FeatureItem> features;

    public void setView(FeatureView view) {
        this.view = view;
    }

    public FeatureView getView() {
        return view;
    }


    /**
     * Must be paired with stop, otherwise the listener stays registered with the singleton manager
     * and keeps calling into this presenter's view.
     */
    public void start() {
        features = loadFeatures();
        if (view != null) {
            view.updateFeatureList(features);
        }

        DeviceSettingManager.getInstance().addListener(featureListener);
    }

    /**
     * Order here decides row order on screen. Only types listed here are shown, so a feature
     * present in the manager but missing from this array never appears.
     */
    private final FeatureType[] featureTypes = {
            FeatureType.firmwareUpgrade,
            FeatureType.engine,
            FeatureType.scanId,
            FeatureType.antiDisturb,
            FeatureType.messagePush,
            FeatureType.autoSync,
            FeatureType.backLight,
            FeatureType.autoLockScreen,
            FeatureType.messageLight,
            FeatureType.gestureLight,
            FeatureType.enhancedVibrate,
            FeatureType.highLight,
            FeatureType.landscapeDisplay,
            FeatureType.verticalDisplay,
            FeatureType.sedentaryRemind,
            FeatureType.weather,
            FeatureType.antiLost,
            FeatureType.runningTrack,
            FeatureType.music,
            FeatureType.restartDevice,
            FeatureType.resetDevice,
            FeatureType.autoHeartRate,
    };

    /**
     * Filters the manager's items by the array order: the outer loop walks types and the inner
     * loop collects every matching item. If the manager holds two items of one type, both are
     * added. For example, with items [weather, engine], the result is [engine, weather], because
     * engine comes earlier in featureTypes.
     */
    private List<FeatureItem> loadFeatures() {
        List<FeatureItem> result = new ArrayList<>();
        List<FeatureItem> all = DeviceSettingManager.getInstance().getFeatureItems();
        for (FeatureType featureType : featureTypes) {
            for (FeatureItem item : all) {
                if (featureType == item.getType()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public boolean isWeatherSupported() {
        return DeviceManager.getInstance().isWeatherSupported();
    }

    public void stop() {
        DeviceSettingManager.getInstance().removeListener(featureListener);
    }

    /**
     * Reacts only to single-item changes by redrawing that one row. The full list passed alongside
     * is ignored, so the features field is not updated here.
     */
    private final FeatureListener featureListener = new FeatureListener() {

        @Override
        public void onFeatureChanged(@Nullable List<FeatureItem> features, @Nullable FeatureItem featureItem) {
            Logger.error(TAG, " 1. featureListener：onFeatureChanged() featureItem = " + featureItem + ", " +
                    "callback onUpdateFeature()");
            if (featureItem != null) {
                view.refreshFeatureItem(featureItem);
            }
        }

        @Override
        public void onFeatureReset() {

        }
    };

    /**
     * Entry point for row taps. Some types send at once, some only open a confirmation or a new
     * screen, and types with no case (for example firmwareUpgrade, messagePush, backLight, music)
     * do nothing.
     */
    public void setFeature(final FeatureType featureType, final boolean isEnable) {
        Logger.info(TAG, "setFeature(): featureId = " + featureType.name() + "，isEnable = "
                + isEnable);

        switch (featureType) {
            case autoHeartRate:
            case messageLight:
            case gestureLight:
            case enhancedVibrate:
            case engine:
            case antiLost:
                Logger.info(TAG, " Click switch featureId = " + featureType + ", isEnable = "
                        + isEnable);
                syncFeature(featureType, isEnable, null);

                break;
            case weather:
                Logger.info(TAG, " Click weather switch  ");

                // Turning weather on while GPS is off only shows a confirmation and sends nothing.
                // enableWeather is the public method that actually sends, and turning weather off
                // always goes straight there.
                if (isEnable && !view.isGpsEnabled()) {
                    Logger.info(TAG, " call back showWeatherConfirm() ");
                    view.showWeatherConfirm();
                } else {
                    enableWeather(isEnable);
                }
                break;

            case autoSync:
                syncFeature(featureType, isEnable, null);
                break;

            case runningTrack:
                // Same gate as weather: running track is sent only when it is being turned off or
                // GPS is already on. Otherwise the view is asked to confirm location use first.
                if (isEnable && !view.isGpsEnabled()) {
                    view.showTrackLocationConfirm();
                } else {
                    Logger.warn(TAG, " Close running track");
                    enableRunningTrack(isEnable);
                }
                break;

            case sedentaryRemind:
                // Whatever the current device setting, enabling or disabling sends a fixed
                // 08:00–18:00 window as the payload.
                SedentaryRemindResult params = new SedentaryRemindResult();
                params.setStartHour(8).setStartMinute(0);
                params.setEndHour(18).setEndMinute(0);

                syncFeature(featureType, isEnable, params);
                break;

            case highLight:
                Logger.info(TAG, " Click switch featureId = " + featureType + ", isEnable = "
                        + isEnable);

                // The high-light switch also carries a fixed 08:00–18:00 TimeRange, built the same
                // way as the sedentary window.
                TimeRange timeRange = new TimeRange();
                timeRange.setStartHour(8).setStartMinute(0).setEndHour(18).setEndMinute(0);
                syncFeature(featureType, isEnable, timeRange);
                break;

            case antiDisturb:
                setAntiDisturb(isEnable);
                break;

            case restartDevice:
                view.showRestartDeviceConfirm();
                break;

            case resetDevice:
                view.showResetDeviceConfirm();
                break;

            case aboutUs:
                view.openAboutUs();
                break;

            case verticalDisplay:
                syncFeature(FeatureType.verticalDisplay, isEnable, null);
                break;

            case landscapeDisplay:
                // Enabling landscape shows tips instead of sending. Disabling sends immediately,
                // and setLandscapeDisplay is the public path that sends either value.
                if (isEnable) {
                    view.showLandscapeTips();
                } else {
                    syncFeature(FeatureType.landscapeDisplay, false, null);
                }
                break;
            case scanId:
                view.openScanId();
                break;

            case autoLockScreen:
                // Hands the toggle to the view rather than sending it; setAutoLockScreen is the
                // method that talks to the device.
                view.applyToggle(isEnable);
                break;
        }
    }


    /**
     * Unlike syncFeature, it does not redraw the list on failure. Instead it tells the view which
     * state to show: onWeatherSwitchSet(isEnable) on success, and showWeatherSwitchFailed with the
     * opposite value on error, i.e. the state before the tap.
     */
    public void enableWeather(final boolean isEnable) {
        Logger.warn(TAG, " enableWeather() isEnable =  " + isEnable);
        view.showSynchronizing();
        FeatureItem item = new FeatureItem(FeatureType.weather, isEnable, null);
        DeviceSettingManager.getInstance().applyFeatureItem(DeviceManager.getInstance(), item, new
                DownloadCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem result) {
                        Logger.info(TAG, " onSuccess()  result = " + result);
                        view.dismissSynchronizing();
                        view.showSetSuccess();
                        view.onWeatherSwitchSet(isEnable);
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        Logger.info(TAG, " onError() errCode = " + errCode + ", message = " + message);
                        view.dismissSynchronizing();
                        view.showSetFailed();
                        view.showWeatherSwitchFailed(!isEnable);
                    }
                });
    }

    /**
     * The persisted switch value always records the outcome. On success it stores isEnable; on
     * error it stores the opposite value and then redraws the list from the manager.
     */
    public void enableRunningTrack(final boolean isEnable) {
        Logger.info(TAG, " isEnable = " + isEnable);
        view.showSynchronizing();
        FeatureItem item = new FeatureItem(FeatureType.runningTrack, isEnable, null);
        DeviceSettingManager.getInstance().applyFeatureItem(DeviceManager.getInstance(), item, new
                DownloadCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem result) {
                        Logger.info(TAG, " onSuccess()  result = " + result);
                        view.dismissSynchronizing();
                        view.showSetSuccess();

                        ConfigManager.getInstance().getStore().putBoolean(KEY_TRAJECTORY_SWITCH, isEnable);
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        Logger.info(TAG, " onError() errCode = " + errCode + ", message = " + message);
                        view.dismissSynchronizing();
                        view.showSetFailed();
                        ConfigManager.getInstance().getStore().putBoolean(KEY_TRAJECTORY_SWITCH, !isEnable);


                        refreshFeatures();
                    }
                });
    }

    /**
     * Shared path for simple switches. value carries an optional payload such as a time range or
     * wear mode. On error the list is redrawn so the switch returns to the watch's state.
     */
    private void syncFeature(final FeatureType featureType, final boolean isEnable, Object value) {
        Logger.info(TAG, " 开始同步 sync featureId = " + featureType.name() + ", isEnable = " + isEnable + "," +
                " to device,value=");
        // Tracked events come in pairs: this start record is followed by exactly one success or
        // error record carrying the same feature name.
        Logger.track(TAG, featureType.name() + ",start");
        view.showSynchronizing();
        FeatureItem item = new FeatureItem(featureType, isEnable, value);
        DeviceSettingManager.getInstance().applyFeatureItem(DeviceManager.getInstance(), item, new
                DownloadCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem result) {
                        Logger.info(TAG, " onSuccess()  result = " + result);
                        Logger.track(TAG, featureType.name() + ",success");
                        view.dismissSynchronizing();
                        view.showSetSuccess();
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        Logger.info(TAG, " onError() errCode = " + errCode + ", message = " + message);
                        Logger.track(TAG, featureType.name() + ",error errorCode=" + errCode +
                                ",message=" + message);
                        view.dismissSynchronizing();
                        view.showSetFailed();

                        refreshFeatures();
                    }
                });
    }

    /**
     * Public dispatcher that maps a changed item to a view action. Each value cast assumes the
     * item was built with the matching payload type, for example a ReminderParams for
     * scheduleRemind or a String for scanId. A mismatched payload throws ClassCastException. Types
     * without a case are ignored.
     */
    public void onFeatureChanged(FeatureItem item) {
        switch (item.getType()) {
            case autoSync:
                view.showAutoSync();
                break;
            case scheduleRemind:
                view.showReminderParams((ReminderParams) item.getValue());
                break;
            case wearMode:
                view.showWearModelChoice((WearMode) item.getValue());
                break;
            case aboutUs:
                view.showDetail();
                break;
            case basicSettings:
                view.showPersonalSetting();
                break;
            case sedentaryRemind:
                view.onDeviceStatus((SedentaryRemindResult) item.getValue());
                break;
            case incomingCallIdentify:
                view.refreshView();
                break;
            case scanId:
                view.showSmbMac((String) item.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * The wear mode is always sent with the enabled flag set to true; the chosen mode travels as
     * the payload.
     */
    public void setWearMode(WearMode wearMode) {
        syncFeature(FeatureType.wearMode, true, wearMode);
    }

    /**
     * The view closes the settings screen only when the restart command reports success. Any other
     * result code is logged and nothing is shown to the user.
     */
    public void restartDevice() {
        DeviceManager.getInstance().sendCommand(CommandType.restart, null, new CommandCallbackAdapter() {
            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                Logger.debug(TAG, "restart " + code);
                if (code == TaskResultCode.success) {
                    view.postFinishDeviceSetting();
                }
            }
        });
    }

    /**
     * On success it closes the settings screen, overwrites the stored anti-disturb time with four
     * zero bytes, then restores the default notification whitelist, in that order. Nothing local
     * is changed when the reset fails.
     */
    public void resetDevice() {
        DeviceManager.getInstance().sendCommand(CommandType.reset, null, new CommandCallbackAdapter() {
            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                Logger.debug(TAG, "reset " + code);
                if (code == TaskResultCode.success) {
                    view.postFinishDeviceSettingAfterReset();

                    Logger.info(TAG, " 勿扰：重置之后设置时间为00000");
                    UserManager.getInstance().getConfigDao().putBytes(KEY_ANTI_DISTURB_TIME,
                            new byte[]{0, 0, 0, 0});

                    resetWhiteApps();
                }
            }
        });
    }

    /**
     * Removes every stored whitelist entry, adds back a fixed default set of package names, and
     * broadcasts the update action so listeners reload. Notification access and push are then both
     * forced on.
     */
    private void resetWhiteApps() {
        for (WhiteApp entity : WhiteApp.obtainAllWhiteApp()) {
            WhiteApp.removeWhiteApp(entity.pkg);
        }
        WhiteApp.addWhiteApp("com.tencent.mm");
        WhiteApp.addWhiteApp("com.tencent.mobileqq");
        WhiteApp.addWhiteApp("com.sina.weibo");
        WhiteApp.addWhiteApp("com.yf.smart.sms");
        WhiteApp.addWhiteApp("com.yf.smart.phone");
        WhiteApp.addWhiteApp("com.xiaomi.xmsf");

        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_WHITE_APP);
        BroadcastProxy.getInstance().sendBroadcastWithPackage(intent);

        NotificationAccess.setEnabled(true);
        NotificationPushControl.setEnabled(true);
    }

    public void setLandscapeDisplay(boolean isEnable) {
        syncFeature(FeatureType.landscapeDisplay, isEnable, null);
    }

    /**
     * Reads the manager's cached list rather than asking the watch. It returns the enabled flag of
     * the first weather item found, and false when the list is null, empty or has no weather item.
     */
    public boolean isWeatherEnabled() {
        List<FeatureItem> featureItems = DeviceSettingManager.getInstance().getFeatureItems();
        if (featureItems == null || featureItems.size() == 0) {
            return false;
        } else {
            for (FeatureItem item : featureItems) {
                if (item.getType() == FeatureType.weather) {
                    return item.isEnabled();
                }
            }
        }

        return false;
    }

    /**
     * The WELOOPXH3 model labels this feature as hand-up unlock; every other model uses the
     * motion-display title.
     */
    public int getUnlockTitleRes() {
        final int titleRes;
        switch (DeviceManager.getInstance().getDeviceModel()) {
            case WELOOPXH3:
                titleRes = R.string.hand_up_unlock;
                break;

            default:
                titleRes = R.string.motion_display;
                break;
        }
        return titleRes;
    }

    /**
     * Reuses the cached time range of the current anti-disturb item and changes only the on/off
     * flag. If the cache has no such item, the list is redrawn so the switch snaps back, and
     * nothing is sent.
     */
    private void setAntiDisturb(final boolean isChecked) {
        Logger.info(TAG, " 勿扰() isChecked = " + isChecked);
        FeatureItem antiDisturbItem = DeviceSettingManager.getInstance().getFeatureItem(FeatureType
                .antiDisturb);
        if (antiDisturbItem == null) {
            Logger.error(TAG, "勿扰 is error: featureItem is null");
            refreshFeatures();
            return;
        }
        final TimeRange timeRange = (TimeRange) antiDisturbItem.getValue();
        // A range is normalized only when it is present and valid. A null or invalid range is sent
        // unchanged.
        if (timeRange != null && timeRange.isValid()) {
            timeRange.normalize();
        }

        Logger.info(TAG, "勿扰: timeRange  " + timeRange);
        DeviceSettingManager.getInstance().applyFeatureItem(DeviceManager.getInstance(), new
                FeatureItem(FeatureType.antiDisturb, isChecked, timeRange), new
                DownloadCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem result) {
                        Logger.info(TAG, " 勿扰 onSuccess()  result = " + result);
                        // The manager cache is updated only after the watch accepts, so a failed
                        // attempt leaves the cached item as it was.
                        DeviceSettingManager.getInstance().putFeature(FeatureType.antiDisturb, isChecked, timeRange);
                        view.dismissSynchronizing();
                        view.showSetSuccess();
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        Logger.info(TAG, " onError() errCode = " + errCode + ", message = " + message);
                        view.dismissSynchronizing();
                        view.showSetFailed();
                        refreshFeatures();
                    }
                });
    }

    public String getDeviceMac() {
        return DeviceManager.getInstance().getMacAddress();
    }

    public CityCacheEntity getWeatherCity() {
        return WeatherManager.getInstance().getCityCache();
    }

    public FeatureItem getAntiDisturbItem() {
        return DeviceSettingManager.getInstance().getFeatureItem(FeatureType.antiDisturb);
    }

    /**
     * The loading indicator shown here is hidden when the watch answers.
     */
    public void setSmbMac(String smbMac) {
        view.showSynchronizing();
        // The result code decides the message: success shows the success toast, and any other code
        // shows failure. Unlike the feature setters, the list is not redrawn either way.
        DeviceManager.getInstance().sendCommand(CommandType.setSmbMac, new SmbMacParam(smbMac), new CommandCallbackAdapter() {

            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                view.dismissSynchronizing();
                if (code == TaskResultCode.success) {
                    view.showSetSuccess();
                } else {
                    view.showSetFailed();
                }
            }
        });
    }

    /**
     * Sends the switch through the same apply-and-report cycle as syncFeature; on error the list
     * is redrawn so the switch matches the manager's state.
     */
    public void setAutoLockScreen(boolean isEnable) {
        Logger.info(TAG, " auto lock screen = " + isEnable);
        view.showSynchronizing();
        FeatureItem item = new FeatureItem(FeatureType.autoLockScreen, isEnable, null);
        DeviceSettingManager.getInstance().applyFeatureItem(DeviceManager.getInstance(), item, new
                DownloadCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem result) {
                        Logger.info(TAG, " onSuccess()  result = " + result);
                        view.dismissSynchronizing();
                        view.showSetSuccess();
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        Logger.info(TAG, " onError() errCode = " + errCode + ", message = " + message);
                        view.dismissSynchronizing();
                        view.showSetFailed();
                        refreshFeatures();
                    }
                });
    }

    /**
     * Redraws from fresh manager data, so each row shows the watch's state (a refused change
     * leaves it as it was).
     */
    private void refreshFeatures() {
        features = loadFeatures();
        if (view != null) {
            view.updateFeatureList(features);
        }
    }
}
