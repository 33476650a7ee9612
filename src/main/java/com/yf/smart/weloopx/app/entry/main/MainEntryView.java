package com.yf.smart.weloopx.app.entry.main;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;

/** The main screen as MainEntryPresenter drives it. */
public interface MainEntryView {

    /** model: the watch's model (null when none); info: its connection state, shown in words. */
    void showDeviceState(DeviceModel model, DeviceInfo info, boolean upgradeAvailable);

    void showFirmwareOldTip();

    void showUpgradeIncompleteTip();

    void showNotificationDisabledTip();

    void showNotificationNotRunningTip();

    /**
     * Closing this tip goes on to the next startup check.
     */
    void showErrorExitTip();

    /**
     * message: the server's own text, shown unchanged.
     */
    void showServerMaintain(String message);

    void showCompleteUserInfo();

    void onWatchFaceParsed();

    /**
     * The watch-face results are each shown as a toast.
     */
    void onWatchFaceFormatError();

    void onWatchFaceSizeError();

    void onWatchFaceParseFailed();
}
