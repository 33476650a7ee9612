/*
 * Callbacks that FirmwareUpgradePresenter uses to report the version check, data sync, upload,
 * download and transfer stages of a firmware upgrade to the screen.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

public interface FirmwareUpgradeView {

    void onUpgradeInfo(boolean finish, boolean result, String version, long date, String operator);

    void onTransferProgress(long progress, long total);

    void onTransferStart();

    void onUpgradeFinished(boolean result, String newVersion);

    void onUploadStart();

    void onUploadingMsg(int msg);

    void onDownloadStart();

    void onDownloadProgress(long progress, long total);

    void onDownloadError(int error, String msg);

    void onVersionLoaded(String version);

    void onSyncPosition(int position);

    void onBatteryLow();
}
