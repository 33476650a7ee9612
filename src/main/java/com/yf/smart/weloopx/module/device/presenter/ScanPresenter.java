/*
 * Drives watch discovery for a ScanView. startScan checks Bluetooth, empties the set of seen
 * addresses, starts the shared scanner and arms a main-thread timeout. onDeviceFound filters
 * results through the view and drops repeated addresses. init must register the listener before
 * results arrive, and destroy unregisters it; the scanning flag gates both starting and reporting.
 */
package com.yf.smart.weloopx.module.device.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.scan.DeviceScanResult;
import com.yf.lib.bluetooth.scan.DeviceScanner;
import com.yf.lib.bluetooth.scan.ScanListener;
import com.yf.lib.bluetooth.util.BluetoothStateChecker;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.util.HashSet;
import java.util.Set;

/**
 * Scans for watches: one scan at a time (the scanner counts start requests), each watch of the
 * view's kinds reported once; a scan ends after SCAN_TIMEOUT_MS, and fails if it found none.
 */
public class ScanPresenter extends BasePresenter implements ScanListener {
    /**
     * 15 seconds; after this the timeout runnable ends the scan.
     */
    static final long SCAN_TIMEOUT_MS = 15000;

    /**
     * Main-looper handler, so the timeout runs on the UI thread whichever thread called startScan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Addresses already reported in the current scan; it is locked on itself because results may
     * come off the main thread.
     */
    private final Set<String> found = new HashSet<>();
    private ScanView view;
    /**
     * volatile because onDeviceFound reads it on the scanner's thread.
     */
    private volatile boolean scanning;

    private final Runnable timeout = () -> {
        // Any address seen during this scan counts as success; only an empty set reports an error.
        boolean none = found.isEmpty();
        stopScan();
        if (none && view != null) {
            view.onScanError();
        }
    };

    public void attachView(ScanView view) {
        this.view = view;
    }

    public void init() {
        DeviceScanner.getInstance().addListener(this);
    }

    public void startScan(Context context) {
        if (view == null) {
            return;
        }
        if (!BluetoothStateChecker.isEnabled()) {
            view.onScanRefresh();
            return;
        }
        if (scanning) {
            return;
        }
        // Set before the scanner starts, so results arriving at once pass the scanning check in
        // onDeviceFound.
        scanning = true;
        synchronized (found) {
            found.clear();
        }
        view.onScanStart();
        DeviceScanner.getInstance().startScan(context);
        // A manual stopScan removes this, so a stopped scan never reports an error later.
        handler.postDelayed(timeout, SCAN_TIMEOUT_MS);
    }

    public void stopScan() {
        // Removed first, even when no scan is running, so a pending timeout cannot fire after a
        // stop.
        handler.removeCallbacks(timeout);
        if (scanning) {
            scanning = false;
            DeviceScanner.getInstance().stopScan();
        }
    }

    public void destroy() {
        stopScan();
        // Unregistering and clearing the view make late results return early.
        DeviceScanner.getInstance().removeListener(this);
        view = null;
    }

    @Override
    public void onDeviceFound(DeviceScanResult result) {
        // Local copy, so a destroy on another thread cannot null the view between the check and
        // the call.
        ScanView v = view;
        if (!scanning || v == null || !v.isTargetDevice(result)) {
            return;
        }
        synchronized (found) {
            // add returns false for an address already reported; a watch advertising twice within
            // one scan is shown once.
            if (!found.add(result.getAddress())) {
                return;
            }
        }
        v.onDeviceFound(result);
    }

    /** Whether the watch is the one connected now. */
    public boolean isCurrentDevice(DeviceScanResult result) {
        DeviceManager dm = DeviceManager.getInstance();
        // Both must hold: a stored address whose watch is now disconnected gives false.
        return result.getAddress().equals(dm.getMacAddress()) && dm.isConnected();
    }

    /** The watch tapped is connected already: there is nothing to pair, the scan stops. */
    public void handleCurrentDevice() {
        stopScan();
    }
}
