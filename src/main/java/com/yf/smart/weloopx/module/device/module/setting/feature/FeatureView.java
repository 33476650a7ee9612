/*
 * The calls a settings screen must answer: list updates, results of sending a change, pickers,
 * confirmations and navigation. FeatureAdapter calls the picker and navigation ones from row taps
 * and set buttons.
 */
package com.yf.smart.weloopx.module.device.module.setting.feature;

import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.bluetooth.command.result.SedentaryRemindResult;
import com.yf.lib.bluetooth.command.setting.ReminderParams;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;

import java.util.List;

/** The settings screen as FeaturePresenter and the list's rows drive it. */
public interface FeatureView {
    void updateFeatureList(List<FeatureItem> features);

    void refreshFeatureItem(FeatureItem item);

    /** A change reached the watch. */
    void showSetSuccess();

    void showSetFailed();

    /**
     * Called with the wear-mode row's current value.
     */
    void showWearModelChoice(WearMode wearMode);

    void showBacklightChoice(BackLightLevel current);

    /**
     * Receives the weather row's title text.
     */
    void showCityList(String currentCity);

    void showWeatherConfirm();

    boolean isGpsEnabled();

    void showRestartDeviceConfirm();

    void showResetDeviceConfirm();

    void showTrackLocationConfirm();

    void onWeatherSwitchSet(boolean isOpen);

    void showWeatherSwitchFailed(boolean isOpen);

    void postFinishDeviceSetting();

    void postFinishDeviceSettingAfterReset();

    void openFirmwareUpgrade();

    void openScanId();

    /**
     * Called from the set button of any row other than weather.
     */
    void openDisturbSettings();

    /**
     * Called on a tap of the message-push row.
     */
    void requestPermission();

    void applyToggle(boolean isOpen);

    void showSynchronizing();

    void dismissSynchronizing();

    void openAboutUs();

    /**
     * Called on a tap of the music row.
     */
    void openMediaPlayer();

    void showLandscapeTips();

    void onDeviceStatus(SedentaryRemindResult sedentaryRemindResult);

    /**
     * These six defaults do nothing, so an implementation overrides only those it needs.
     */
    default void showAutoSync() {
    }

    default void showReminderParams(ReminderParams params) {
    }

    default void showDetail() {
    }

    default void showPersonalSetting() {
    }

    default void refreshView() {
    }

    default void showSmbMac(String mac) {
    }
}
