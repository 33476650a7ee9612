/*
 * Sends one configDevice command through DeviceManager and, on its answer, builds a FeatureItem
 * list from the watch's ConfigResult and from the DeviceConfigParam that was sent, passing both to
 * an InitCallback. forModel decides at creation whether the watch is a band, which changes only
 * the display entry. The list keeps a fixed order: always-on features, then switches, then
 * features carrying a value.
 */
package com.yf.smart.weloopx.device.setting.feature;

import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.entity.TimeRange;
import com.yf.lib.bluetooth.command.params.DeviceConfigParam;
import com.yf.lib.bluetooth.command.result.ConfigResult;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.smart.weloopx.core.model.device.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a watch up (configDevice with the user's settings) and turns its answer into the features
 * of its model with their states. Bands (Hey3s, XH3) have a landscape screen, the others a
 * vertical one. A failed set-up gives an empty list and an empty result.
 */
class DeviceInitializer {
    /**
     * Called once per initDevice with the code, the features and the raw result; on failure the
     * code is never success.
     */
    interface InitCallback {
        void onInitComplete(TaskResultCode stopCode, List<FeatureItem> features, ConfigResult result);
    }

    /**
     * True only for the Hey3s and XH3 models; read only when choosing the display entry.
     */
    private final boolean band;

    private DeviceInitializer(boolean band) {
        this.band = band;
    }

    static DeviceInitializer forModel(DeviceModel model) {
        return new DeviceInitializer(model == DeviceModel.WELOOPHEY3S || model == DeviceModel.WELOOPXH3);
    }

    void initDevice(DeviceManager deviceManager, final DeviceConfigParam config, final InitCallback callback) {
        // config is captured by the anonymous callback so features() can take the track and
        // weather flags from the request rather than from the result.
        deviceManager.sendCommand(CommandType.configDevice, config, new CommandCallbackAdapter() {
            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                // Both a success code and a ConfigResult are needed; a success carrying another
                // result type is reported as errorUnknown, so callers never see success with empty
                // data.
                if (code == TaskResultCode.success && result instanceof ConfigResult) {
                    callback.onInitComplete(code, features((ConfigResult) result, config), (ConfigResult) result);
                } else {
                    // An empty list and a fresh ConfigResult let callers skip null checks on
                    // failure.
                    callback.onInitComplete(code == TaskResultCode.success ? TaskResultCode.errorUnknown : code,
                            new ArrayList<FeatureItem>(), new ConfigResult());
                }
            }
        });
    }

    private List<FeatureItem> features(ConfigResult r, DeviceConfigParam config) {
        List<FeatureItem> list = new ArrayList<>();
        // These eight entries are always enabled and carry no value.
        for (FeatureType type : new FeatureType[]{FeatureType.firmwareUpgrade, FeatureType.messagePush,
                FeatureType.music, FeatureType.scanId, FeatureType.restartDevice, FeatureType.resetDevice,
                FeatureType.incomingCallIdentify, FeatureType.scheduleRemind}) {
            list.add(new FeatureItem(type, true, null));
        }
        list.add(new FeatureItem(FeatureType.engine, r.isEngineSwitchOpen(), null));
        list.add(new FeatureItem(FeatureType.autoSync, r.isAutoSync(), null));
        list.add(new FeatureItem(FeatureType.autoLockScreen, r.isAutoLockScreen(), null));
        list.add(new FeatureItem(FeatureType.messageLight, r.isMessageLight(), null));
        list.add(new FeatureItem(FeatureType.gestureLight, r.isGestureLight(), null));
        list.add(new FeatureItem(FeatureType.enhancedVibrate, r.isEnhancedVibrate(), null));
        list.add(new FeatureItem(FeatureType.antiLost, r.isAntiLost(), null));
        list.add(new FeatureItem(FeatureType.autoHeartRate, r.isAutoHeartRate(), null));
        // Track and weather states come from the sent config, not from the watch's answer.
        list.add(new FeatureItem(FeatureType.runningTrack, config.isTrackEnable(), null));
        list.add(new FeatureItem(FeatureType.weather, config.isWeatherEnable(), null));
        // Backlight is always enabled; only its level from the result varies.
        list.add(new FeatureItem(FeatureType.backLight, true, r.getBackLight()));
        list.add(new FeatureItem(FeatureType.highLight, r.isHighLight(), r.getHighLightTime()));
        list.add(new FeatureItem(FeatureType.sedentaryRemind, r.isSedentaryRemind(), r.getSedentaryTime()));
        // A missing anti-disturb range is replaced by an empty TimeRange, so this item's value is
        // never null.
        list.add(new FeatureItem(FeatureType.antiDisturb, r.isAntiDisturb(),
                r.getAntiDisturbTime() == null ? new TimeRange() : r.getAntiDisturbTime()));
        // wearMode's enabled flag is the vertical-display state, not a switch of its own.
        list.add(new FeatureItem(FeatureType.wearMode, r.isVerticalDisplay(), r.getWearMode()));
        // Exactly one display entry is added. A Hey3s reporting vertical display off gets
        // landscapeDisplay enabled, while any other model in that state gets verticalDisplay
        // disabled.
        list.add(band ? new FeatureItem(FeatureType.landscapeDisplay, !r.isVerticalDisplay(), null)
                : new FeatureItem(FeatureType.verticalDisplay, r.isVerticalDisplay(), null));
        // Language and alarms are always enabled; their values are passed on as the result returns
        // them.
        list.add(new FeatureItem(FeatureType.language, true, r.getLanguageId()));
        list.add(new FeatureItem(FeatureType.alarm, true, r.getAlarms()));
        return list;
    }
}
