package com.yf.smart.weloopx.app.entry.main;

/** The main screen as MainEntryPresenter drives it. */
public interface MainEntryView {

    /**
     * model: the watch's DeviceModel (null when none); info: its connection state (DeviceInfo).
     * Typed Object until those types are in the build; the screen shows their names.
     */
    void showDeviceState(Object model, Object info, boolean upgradeAvailable);

    void showFirmwareOldTip();

    void showUpgradeIncompleteTip();

    void showNotificationDisabledTip();

    void showNotificationNotRunningTip();

    void showErrorExitTip();

    void showServerMaintain(String message);

    void showCompleteUserInfo();

    void onWatchFaceParsed();

    void onWatchFaceFormatError();

    void onWatchFaceSizeError();

    void onWatchFaceParseFailed();
}
