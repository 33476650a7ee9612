/*
 * Callback DeviceScanner calls once per device sighting, with a new DeviceScanResult.
 */
package com.yf.lib.bluetooth.scan;

public interface ScanListener {

    void onDeviceFound(DeviceScanResult result);
}
