package com.yf.smart.weloopx.module.device.presenter;

import com.yf.lib.bluetooth.scan.DeviceScanResult;

public interface ScanView {
    void onScanStart();

    /** Bluetooth is off: the screen shows its state again. */
    void onScanRefresh();

    /** The scan found no watch in time. */
    void onScanError();

    /** A watch of the kinds the view takes was found; may come off the main thread. */
    void onDeviceFound(DeviceScanResult device);

    /**
     * Filters results: only watches it accepts reach onDeviceFound.
     */
    boolean isTargetDevice(DeviceScanResult device);
}
