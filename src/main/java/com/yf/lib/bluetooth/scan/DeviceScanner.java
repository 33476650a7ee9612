/*
 * Runs one process-wide Bluetooth scan shared by many callers and fans each found device out to
 * registered ScanListeners. startScan and requestStopScan only count requests and post a start or
 * stop runnable to the handler one second later, cancelling whichever is pending, so the last
 * request in that second decides. The start runnable runs either classic discovery or a BLE scan.
 * Every result, whether from BLE callbacks or discovery broadcasts, goes through leScanCallback,
 * which wraps it in a DeviceScanResult. The scanning flag, set by the start runnable and cleared
 * by the stop runnable, keeps a second start or a needless stop from touching the adapter.
 */
package com.yf.lib.bluetooth.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.bluetooth.compat.BluetoothCompat;
import com.yf.lib.bluetooth.util.BluetoothStateChecker;
import com.yf.lib.bluetooth.util.ConnectorThread;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceScanner {
    private static final String TAG = Logger.createTag(new String[]{"YFBT", "Scanner", "DeviceScanner"});

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final DeviceScanner INSTANCE = new DeviceScanner();
    }

    public static DeviceScanner getInstance() {
        return DeviceScanner.SingletonHolder.INSTANCE;
    }

    private final List<ScanListener> listeners = new ArrayList<>();
    /**
     * Monitor for the listener list only; startScan and requestStopScan lock on the scanner itself
     * instead.
     */
    private final byte[] lock = new byte[0];

    private Context context;
    /**
     * True from a start runnable until the next stop runnable; discovery finishing on its own does
     * not clear it.
     */
    private boolean scanning;
    private final Handler handler;

    /**
     * Uses the main looper when BluetoothCompat asks for it, or on KitKat when it asks only there;
     * otherwise the handler comes from ConnectorThread.create. All start and stop work runs on
     * this handler.
     */
    private DeviceScanner() {
        if (BluetoothCompat.requiresMainThreadHandler() || BluetoothCompat.prefersMainThreadHandler() ||
                (BluetoothCompat.requiresMainThreadHandlerOnKitKat() && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)){
            Logger.debug(TAG, "蓝牙连接：初始化为main thread的handler ");
            handler = new Handler(Looper.getMainLooper());
        } else {
            Logger.debug(TAG, "蓝牙连接：初始化为ConnectorThread的handler ");
            handler = ConnectorThread.create("device scanner");
        }
        requestCount = new AtomicInteger(0);
    }

    /**
     * Null and duplicate listeners are ignored, so a listener is called at most once per device
     * found.
     */
    public void addListener(ScanListener listener) {
        synchronized (lock) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ScanListener listener) {
        synchronized (lock) {
            if(listener != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Counts outstanding startScan calls; a non-forced stop takes effect only when this drops to
     * zero or below.
     */
    private AtomicInteger requestCount;
    /**
     * Debounces: any pending start or stop is removed and a start is posted 1000 ms out, so
     * startScan followed by stopScan within that second leaves no start to run. The application
     * context is kept because the discovery receiver is registered and unregistered on it later.
     */
    public synchronized void startScan(@NonNull Context context) {
        if (context == null) {
            Logger.debug(TAG, "蓝牙连接 ：Error!!! context is null  ");
            return;
        }
        requestCount.incrementAndGet();
        Logger.info(TAG, "蓝牙连接：call startScan,scanning is " + scanning + ", requestCount:" + requestCount.get());

        this.context = context.getApplicationContext();
        handler.removeCallbacks(stopScanRunnable);
        handler.removeCallbacks(startScanRunnable);
        handler.postDelayed(startScanRunnable, 1000);
    }


    public void forceStopScan() {
        requestStopScan(true);
    }

    public void stopScan() {
        requestStopScan(false);
    }

    /**
     * Example: two startScan calls give a count of 2; the first stopScan drops it to 1 and
     * returns, and the second drops it to 0 and posts the stop. A stop at count 0 goes to -1,
     * which is not above zero, so it still posts a stop. force skips the count entirely.
     */
    public synchronized void requestStopScan(boolean force) {
        Logger.info(TAG, "蓝牙停止扫描：call stopScan, scanning is "
                + scanning + ", force:" + force+ ", requestCount: " + requestCount.get()
                + "， 堆栈 = " + Logger.getStackTrace(""));
        if (force) {
            requestCount.set(0);
        } else if(requestCount.decrementAndGet() > 0) {
            return;
        }
        // This also brings a negative count back to zero before the stop is posted.
        requestCount.set(0);
        handler.removeCallbacks(stopScanRunnable);
        handler.removeCallbacks(startScanRunnable);
        handler.postDelayed(stopScanRunnable, 1000);
    }

    private final Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Checked on the handler when the start actually runs, not when startScan was called.
            if (!BluetoothStateChecker.isEnabled()) {
                Logger.critical(TAG, "蓝牙连接：Error!!! startScanningRunnable, bluetooth is disabled");
                return;
            }
            // A start that runs while already scanning does nothing, so the receiver is not
            // registered again and the scan is not restarted.
            if (scanning) {
                Logger.warn(TAG, "蓝牙连接： War !!! startScanningRunnable, scanning already happened");
                return;
            }
            if (useClassicDiscovery) {
                // Both actions go to the same receiver: ACTION_FOUND delivers devices, while
                // ACTION_DISCOVERY_FINISHED is only logged.
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                context.registerReceiver(discoveryReceiver, filter);
                filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                context.registerReceiver(discoveryReceiver, filter);

                // A discovery already running is cancelled so that startDiscovery begins a fresh
                // one.
                if (adapter.isDiscovering()) {
                    adapter.cancelDiscovery();
                }
                boolean runStatus = adapter.startDiscovery();
                Logger.info(TAG, "蓝牙连接：startScanningRunnable, calling startDiscovery " + runStatus);
            } else {
                boolean scanState = false;
                // Lollipop and later use BluetoothLeScanner, whose results are converted back into
                // LeScanCallback calls; earlier releases call startLeScan directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.debug(TAG, "蓝牙连接：真正开始扫描的地方11111------------>  ");
                    scanState = startBleScan(adapter, leScanCallback);
                } else {
                    //noinspection deprecation
                    try {
                        Logger.debug(TAG, "蓝牙连接：真正开始扫描的地方22222------------>  ");
                        scanState = adapter.startLeScan(leScanCallback);
                    } catch (Exception e) {
                        Logger.error(TAG, "蓝牙连接：Error !!! 真正开始连接的地方  ");
                    }

                }
                Logger.info(TAG, "蓝牙连接：startScanningRunnable, calling startLeScan " + scanState);
            }
            // Set after either path, whatever the start call returned, so a later stop still runs
            // its cancel steps.
            scanning = true;
        }
    };

//===============ble scan===============
    private BluetoothLeScanner leScanner;

    /**
     * Left empty, so the scan reports every advertiser in range.
     */
    private final List<ScanFilter> scanFilters = new ArrayList<>();
    private ScanSettings scanSettings = null;
    private ScanCallback scanCallback = null;

    /**
     * Scanner, callback and settings are built once and reused, so stopBleScan later passes the
     * same ScanCallback instance the scan was started with. Uses low-latency mode, plus
     * ALL_MATCHES on M and later. Returns true whenever startScan is reached; scan errors arrive
     * through onScanFailed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized boolean startBleScan(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        if (leScanner == null) {
            leScanner = adapter.getBluetoothLeScanner();

            scanCallback = createScanCallback();
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            scanSettings = scanSettingsBuilder.build();
        }
        leScanner.startScan(scanFilters, scanSettings, scanCallback);

        return true;
    }

    /**
     * Adapts each ScanResult to leScanCallback and passes the empty array when a result has no
     * scan record, so ScanRecordParser gets bytes rather than null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback createScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result == null) {
                    return;
                }

                final BluetoothDevice device = result.getDevice();
                try {
                    if (result != null && !TextUtils.isEmpty(device.getName())){
                        Logger.verbose(TAG, "蓝牙连接222：name: " + device.getName()
                                + ", address:" + device.getAddress() + ", ");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                leScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? emptyScanRecord : result.getScanRecord().getBytes());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Each result in a batch takes the same path as a single onScanResult.
                if (results == null) {
                    return;
                }
                for (ScanResult result : results) {
                    final BluetoothDevice device = result.getDevice();
                    try {
                        if (result != null && !TextUtils.isEmpty(device.getName())){
                            Logger.verbose(TAG, "蓝牙连接333：name: " + device.getName()
                                    + ", address:" + device.getAddress() + ", ");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    leScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? emptyScanRecord : result.getScanRecord().getBytes());
                }
            }

            // Only logged; scanning stays true, so a later stop still runs its cancel steps.
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Logger.critical(TAG, "蓝牙连接 ErroronScanFailed " + errorCode);
            }
        };
    }

    /**
     * Does nothing unless a start ran. The discovery receiver is unregistered first. If Bluetooth
     * is already off there is nothing to cancel, and only the flag is cleared. cancelDiscovery is
     * also called in BLE mode.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "蓝牙停止扫描：stopScanningRunnable, scanning is " + scanning);
            if (scanning) {
                if (useClassicDiscovery) {
                    // Unregistered before the enabled check so the receiver is released even if
                    // Bluetooth was turned off in the meantime.
                    context.unregisterReceiver(discoveryReceiver);
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (!BluetoothStateChecker.isEnabled()) {
                    scanning = false;
                    return;
                }

                // Null-pointer, security and illegal-state exceptions from these adapter calls are
                // logged, and the flag is still cleared below.
                try {
                    if (useClassicDiscovery) {
                        adapter.cancelDiscovery();
                        Logger.info(TAG, "蓝牙停止扫描：stopScanningRunnable, cancelDiscovery， scanning is " + scanning);
                    } else {
                        adapter.cancelDiscovery();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            stopBleScan();
                        } else {
                            // noinspection deprecation
                            adapter.stopLeScan(leScanCallback);
                        }
                        Logger.info(TAG, "蓝牙停止扫描：stopScanningRunnable, stopLeScan， scanning is " + scanning);
                    }
                } catch (NullPointerException npe) {
                    Logger.error(TAG, "蓝牙停止扫描：1" + npe.getMessage());
                } catch (SecurityException se) {
                    Logger.error(TAG, "蓝牙停止扫描：2" + se.getMessage());
                } catch (IllegalStateException ise) {
                    Logger.error(TAG, "蓝牙停止扫描：3" + ise.getMessage());
                }
                scanning = false;
            }
        }
    };

    /**
     * Does nothing if no BLE scan was ever started, since leScanner is only created in
     * startBleScan.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void stopBleScan() {
        if (leScanner != null) {
            leScanner.stopScan(scanCallback);
        }
    }

    /**
     * Shared entry point for BLE results, whether direct or through ScanCallback, and for classic
     * discovery; stamps each result with the current wall-clock time.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, scanRecord) -> {
        DeviceScanResult scanResult = new DeviceScanResult(device, rssi, System.currentTimeMillis(),
                ScanRecordParser.parse(scanRecord));

        try {
            if (scanResult!= null && !TextUtils.isEmpty(scanResult.getName())) {
                Logger.verbose(TAG, "蓝牙连接：name: " + scanResult.getName()
                        + ", address:" + scanResult.getAddress() + ", ");
            }
        }
        catch (Exception e){
            Logger.critical(TAG, e.getMessage());
        }


        // Copied under the lock so listeners can add or remove themselves during onDeviceFound
        // without changing the list being walked.
        List<ScanListener> snapshot;
        synchronized (lock) {
            snapshot = new ArrayList<>(listeners);
        }
        try {
            // Walks from the last-added listener to the first. The catch sits outside the loop, so
            // a listener that throws skips the ones not yet called for this device.
            for (int i = snapshot.size() - 1; i >= 0; i--) {
                snapshot.get(i).onDeviceFound(scanResult);
            }
        } catch (Throwable e) {

        }
    };

    /**
     * Passed as the scan record for discovery results and for BLE results without one, so the
     * parser gets a zero-length array rather than null.
     */
    private final byte[] emptyScanRecord = new byte[0];
    private final BroadcastReceiver discoveryReceiver = new ScanReceiver();

    // 为 true 时使用经典蓝牙发现代替 BLE 扫描，结果同样交给 leScanCallback；
    private boolean useClassicDiscovery =
            BluetoothCompat.requiresClassicDiscovery() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public class ScanReceiver extends BroadcastReceiver {
        public ScanReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device != null) {
                    // Discovery broadcasts can omit RSSI; -60 is reported then.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
                    leScanCallback.onLeScan(device, rssi, emptyScanRecord);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery ending on its own only logs; scanning stays true, so later starts are
                // ignored until a stop runs.
                Logger.info(TAG, "BluetoothFoundReceiver.stopScanningRunnable, ACTION_DISCOVERY_FINISHED， scanning is " + scanning);
            }
        }
    }
}
