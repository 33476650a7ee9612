/*
 * Declares what a device screen receives (features, guide step, sync and command progress, errors,
 * connection and device state) and maps the inherited firmware-upgrade callbacks onto it. Only
 * transfer start and upgrade finish are forwarded, to showUpgradingText and showNewVersion. Every
 * other upgrade callback gets an empty default, so an implementer only overrides the ones it
 * wants.
 */
package com.yf.smart.weloopx.module.device.presenter;

import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeView;

import java.util.List;

/**
 * The dashboard. It is also the view of a firmware upgrade (the test entry): the transfer's start
 * and end show on its label, the other upgrade callbacks are not shown.
 */
public interface DeviceFeatureView extends FirmwareUpgradeView {
    void showFeatures(List<FeatureItem> list);

    void showNoviceGuide(int step);

    void fixChildFragmentState();

    void showUpgradingText();

    void showNewVersion(boolean hasNew, String newVersion);

    void onSyncProgress(long max, long progress);

    void onComplete();

    void onErrorResult(int errorCode, String errorMgs);

    void onCommandResult(int commandId);

    void onDisconnected();

    void onProgress(long max, long progress);

    void onDeviceInfo(boolean isUpgrade, boolean isForce, String newVersion, long fileSize, String updateLog);

    void onMessageReceived(String message);

    void onStateChanged(int deviceState);

    @Override
    default void onTransferStart() {
        // Runs when the firmware transfer begins; the label switches to its upgrading text.
        showUpgradingText();
    }

    @Override
    default void onUpgradeFinished(boolean result, String newVersion) {
        // The upgrade's success flag arrives as hasNew, so a failed upgrade reaches the view as
        // "no new version" together with the version string it reported.
        showNewVersion(result, newVersion);
    }

    /**
     * Empty defaults from here on: these upgrade events are dropped unless an implementer
     * overrides them.
     */
    @Override
    default void onUpgradeInfo(boolean finish, boolean result, String version, long date, String operator) {
    }

    /**
     * Argument order here is progress then total, the reverse of onSyncProgress and onProgress;
     * the empty default means transfer progress is not shown through this interface.
     */
    @Override
    default void onTransferProgress(long progress, long total) {
    }

    @Override
    default void onUploadStart() {
    }

    @Override
    default void onUploadingMsg(int msg) {
    }

    @Override
    default void onDownloadStart() {
    }

    @Override
    default void onDownloadProgress(long progress, long total) {
    }

    @Override
    default void onDownloadError(int error, String msg) {
    }

    @Override
    default void onVersionLoaded(String version) {
    }

    @Override
    default void onSyncPosition(int position) {
    }

    @Override
    default void onBatteryLow() {
    }
}
