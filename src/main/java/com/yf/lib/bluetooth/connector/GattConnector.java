/*
 * Keeps a BLE GATT link to one device address alive, running all connection work on one Handler,
 * which is either the main looper or a dedicated ConnectorThread. connect() posts connectRunnable,
 * which resolves the device, opens a GATT client with a version-specific connectGatt call, and
 * arms a 45-second timeout. proxyGattCallback receives the stack's events, updates the state, and
 * forwards them to the protocol callback. On failure it calls retryConnect, which closes the
 * handle and reposts connectRunnable after a delay, optionally preceded by a scan window.
 * retryCount is the attempt budget that all of these paths share, and every state change goes
 * through setConnectionState, which also manages a partial wake lock and notifies the listener.
 */
package com.yf.lib.bluetooth.connector;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import com.yf.lib.bluetooth.connector.gatt.GattUtil;
import com.yf.lib.bluetooth.scan.ScanTrigger;
import com.yf.lib.bluetooth.util.BluetoothStateChecker;
import com.yf.lib.bluetooth.util.ConnectorThread;
import com.yf.lib.log.Logger;

/**
 * <p>Bluetooth gatt connector for one device.
 * It retries the connection when the device is disconnected, until it is released by close().
 * </p>
 */
public class GattConnector extends Connector {

    /**
     * The same tag also names the partial wake lock created in acquireWakeLock.
     */
    private static final String TAG = Logger.buildTag(new String[]{"YFBT", "Connector", "YfBtConnector"});

    // connector's identifier
    private final Object deviceId;
    // the re connect retry maximum count
    private volatile int retryCount;
    // retry re connect interval
    private int retryConnectIntervalInMs;
    // retry interval used after many continuous disconnections
    private int longRetryConnectIntervalInMs;
    /**
     * Incremented by each retryConnect call and by failures that report client id 0. It is reset
     * to 0 by connect() and by a STATE_CONNECTED callback. Once it exceeds 4, getRetryInterval
     * switches to the long interval.
     */
    private int continuousDisconnectedCount;
    // Bluetooth scanner trigger duration (milliseconds)
    private int triggerDurationInMs;
    // Bluetooth scanning and connection interval (milliseconds)
    private int triggerAndConnectGapInMs;
    // keep retrying without limit once connected
    private final boolean autoConnectWhenDisconnected;

    /**
     * Non-null only while the lock is held: acquireWakeLock creates and acquires it, and
     * releaseWakeLock releases it and sets it back to null, both under the instance monitor.
     */
    private PowerManager.WakeLock connectingWakeLock = null;

    // bluetooth device address
    private String deviceAddress;
    // bluetooth device
    private BluetoothDevice device;
    // context
    private final Context context;
    // Bluetooth connection status
    private volatile ConnectionState connectionState;
    // Gatt agent
    private BluetoothGatt gatt;
    // the gatt event monitoring service of the bluetooth protocol implementation parts
    private BluetoothGattCallback protocolGattCallback;
    // triggers device scans before retrying the connection
    private ScanTrigger scanner;

    // whether to release this connector
    private volatile boolean isReleased;

    /**
     * Set by disconnect() and cleared by connect(). connectRunnable checks it before opening a
     * client, and the proxy callback checks it to tear down instead of retrying.
     */
    private volatile boolean isCancel;

    /**
     * Passed as the autoConnect argument of connectGatt only on API 26 and later; the older paths
     * always pass false.
     */
    private boolean autoConnectGatt;

    // run the connection on the main thread
    private final boolean useMainThread;

    // the Bluetooth thread
    private final Handler threadHandler;

    /**
     * connect time out runnable
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only if no connection-state callback, disconnect() or close() has removed it
            // within 45000 ms of an attempt starting. It retries without a scan window.
            Logger.trace(TAG, "timeoutRunnable");
            retryConnect(false);
        }
    };

    /**
     * connect runnable
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {

            // Each run spends one unit of retryCount. Example with a builder count of 2: runs see
            // 2, 1 and 0 and decrement to 1, 0 and -1. A fourth run finds -1 and stops here.
            // close() sets the count to Integer.MIN_VALUE, so any run still queued stops at this
            // check.
            Logger.trace(TAG, "蓝牙连接设备：5. 连接器开始连接线程 retryCount = " + retryCount);
            // If the number of retries can't be reduced to zero, disconnect now
            if (retryCount < 0) {
                Logger.warn(TAG, "蓝牙连接设备：5.1 connectRunnable disconnected retryCount");
                // updateConnectionState with disconnected also drops any queued connectRunnable,
                // and setConnectionState releases the wake lock.
                updateConnectionState(ConnectionState.disconnected, ConnectPolicy.normal);
                return;
            } else {
                retryCount--;
            }

            // The device is resolved from deviceAddress once and then cached. Any throwable here,
            // such as a missing default adapter or a rejected address, is reported as disconnected
            // with the error policy.
            if (device == null) {
                try {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                    if (device == null) {
                        Logger.trace(TAG, "蓝牙连接设备：5.2 device is null");
                        updateConnectionState(ConnectionState.disconnected, ConnectPolicy.error);
                        return;
                    }
                } catch (Throwable tr) {
                    Logger.trace(TAG, "蓝牙Get device error, " + tr.getMessage());
                    updateConnectionState(ConnectionState.disconnected, ConnectPolicy.error);
                    return;
                }
            }

            // A run that was queued before the connected callback arrived must not replace an open
            // link, so it ends here.
            if (connectionState == ConnectionState.connected) {
                Logger.trace(TAG, "蓝牙连接设备：5.3 Stop connectRunnable because connectionState: " +
                        "YfBtConnectionState.connected");
                return;
            }

            // Entering connecting from disconnected leaves the wake lock as connect() set it; only
            // a transition from connected reacquires it.
            updateConnectionState(ConnectionState.connecting, ConnectPolicy.normal);

            // The name is used only in the log line; getName can throw SecurityException when
            // permission is missing, so a failure just leaves it null.
            String name = null;
            try {
                name = device.getName();
            } catch (SecurityException securityException) {
            }

            Logger.trace(TAG, "蓝牙连接设备：6. connecting to deviceAddress:"
                    + deviceAddress + ",deviceName:" + name);

            // Any earlier client is disconnected and closed before a new one is opened, so the
            // connector holds at most one handle.
            if (gatt != null) {
                closeGatt();
            }

            // This check comes after closeGatt, so a cancel or release still closes the old handle
            // but never opens a new one.
            if (isCancel || isReleased) {
                Logger.trace(TAG, "蓝牙连接设备：6.1 connectRunnable isCancel:" + isCancel + ",isReleased:" + isReleased);
                return;
            }

            // Removing first keeps exactly one timeout pending per attempt.
            threadHandler.removeCallbacks(timeoutRunnable);
            threadHandler.postDelayed(timeoutRunnable, 45000L);

            try {
                // API 26 and later: the public four-argument connectGatt, with the LE transport
                // and the configured autoConnect flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Logger.info(TAG, "蓝牙连接设备：蓝牙连接设备：7.6 isAutoConnectGatt = " + autoConnectGatt);
                    gatt = device.connectGatt(context, autoConnectGatt, proxyGattCallback,
                            BluetoothDevice.TRANSPORT_LE);
                } else {
                    // API 21 to 25: the four-argument method is looked up by reflection to request
                    // the LE transport. If that throws, any handle is closed and the
                    // three-argument call is used, which takes no transport choice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            Logger.info(TAG, "蓝牙连接设备：7.1 gatt开始连接设备");
                            gatt = (BluetoothGatt) device.getClass().getMethod("connectGatt", Context.class, boolean.class,
                                    BluetoothGattCallback.class, int.class)
                                    .invoke(device, context, false, proxyGattCallback, BluetoothDevice.TRANSPORT_LE);
                        } catch (Exception e) {
                            Logger.trace(TAG, e.getMessage());
                            if (gatt != null) {
                                closeGatt();
                            }
                            Logger.info(TAG, "蓝牙连接设备：7.2 gatt开始连接设备");
                            gatt = device.connectGatt(context, false, proxyGattCallback);
                        }
                    } else {
                        // Below API 21 only the three-argument connectGatt is available.
                        Logger.info(TAG, "蓝牙连接设备：7.3 gatt开始连接设备");
                        gatt = device.connectGatt(context, false, proxyGattCallback);
                    }
                }

                // A null handle means the stack refused the request. The timeout is cancelled and
                // BluetoothRestarter is asked to restart, and no retry is scheduled on this path.
                if (gatt == null) {
                    threadHandler.removeCallbacks(timeoutRunnable);
                    Logger.trace(TAG, "蓝牙Bluetooth switch");
                    // 关闭再开启蓝牙操作
                    BluetoothRestarter.getInstance().restart();
                }
            } catch (SecurityException securityException) {
                // A SecurityException, for example from missing Bluetooth permission, releases the
                // whole connector through close().
                close();
            }

            Logger.trace(TAG, "蓝牙连接设备：8. curGatt:" + gatt);
            // If the adapter is off once the attempt has started, the state is reported as
            // disconnected with the error policy, which also drops queued connect runs.
            if (!BluetoothStateChecker.isEnabled()) {
                //在判断 is bluetooth enable = false
                updateConnectionState(ConnectionState.disconnected, ConnectPolicy.error);
            }
        }
    };

    /**
     * <p>The proxy callback,
     * All callbacks be processed in thread {@link #threadHandler}</p>
     */
    private BluetoothGattCallback proxyGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Logger.trace(TAG, "蓝牙连接：onConnectionStateChange device:" + device +
                    ",前一个状态 :" + status + ",现在的新状态:" + newState + ",isReleased:" + isReleased
                    + ",isCancel:" + isCancel);

            // Any connection-state callback ends the pending 45-second timeout for the current
            // attempt.
            threadHandler.removeCallbacks(timeoutRunnable);
            // After disconnect() or close(), every message on the handler is removed, including
            // queued retries and scan triggers posted to it. The client is closed, and the
            // protocol side receives 0 for both status and state, the values of GATT_SUCCESS and
            // STATE_DISCONNECTED.
            if (isReleased || isCancel) {
                //Bluetooth disconnected called
                if (threadHandler != null) {
                    threadHandler.removeCallbacksAndMessages(null);
                }
                closeGatt();
                protocolGattCallback.onConnectionStateChange(gatt, 0, 0);
                return;
            }

            // The two handles are compared only to log their devices and client ids when the
            // callback comes from a handle other than the stored one.
            if (GattConnector.this.gatt != gatt) {
                if (GattConnector.this.gatt != null) {
                    Logger.trace(TAG, "m_Gatt.getDevice(): " + GattConnector.this.gatt.getDevice() + ",old " +
                            "gatt:" + GattUtil.getClientIf(GattConnector.this.gatt));
                }

                if (gatt != null) {
                    Logger.trace(TAG, "gatt.getDevice(): " + gatt.getDevice() + ",new gatt:" + GattUtil.getClientIf(gatt));
                }
            }

            //Need to update the latest gatt object in order to using in disconnect and reconnect
            GattConnector.this.gatt = gatt;
            // A client id of 0 in the failure branch selects the Bluetooth restart path instead of
            // a retry.
            int clientId = GattUtil.getClientIf(GattConnector.this.gatt);
            Logger.trace(TAG, "clientIf:" + clientId);
            if (status == BluetoothGatt.GATT_SUCCESS) {

                switch (newState) {
                    case BluetoothGatt.STATE_DISCONNECTED:
                        // retryConnect closes the stored handle and schedules the next run first,
                        // and the state then moves to connecting. The protocol callback still
                        // receives the handle passed to this callback.
                        retryConnect(false);
                        setConnectionState(ConnectionState.connecting, ConnectPolicy.normal);
                        protocolGattCallback.onConnectionStateChange(gatt, status, newState);
                        break;
                    case BluetoothGatt.STATE_CONNECTING:
                        Logger.trace(TAG, "BluetoothGatt.STATE_CONNECTING");
                        break;
                    case BluetoothGatt.STATE_CONNECTED:
                        // Resetting here means the retries after a later disconnection start again
                        // at the short interval.
                        continuousDisconnectedCount = 0;
                        // updateConnectionState removes queued connect runs and, when
                        // autoConnectWhenDisconnected is set, raises retryCount to
                        // Integer.MAX_VALUE.
                        updateConnectionState(ConnectionState.connected, ConnectPolicy.normal);
                        protocolGattCallback.onConnectionStateChange(gatt, status, newState);
                        break;
                    default:
                        break;
                }
            } else {
                // On this path the state is left unchanged, no retry is scheduled and the protocol
                // callback is not called; only the counter and the restart request happen.
                if (clientId == 0) {
                    continuousDisconnectedCount++;
                    Logger.trace(TAG, "Bluetooth switch");
                    BluetoothRestarter.getInstance().restart();
                    return;
                } else {
                    // Status 133 adds a scan window before the next attempt. The protocol side
                    // always receives newState 0 here, whatever state the stack reported.
                    Logger.trace(TAG, "蓝牙：开始尝试重连设备 status = " + status);
                    // Scan for the device before reconnecting when the status is 133
                    retryConnect(133 == status);
                    setConnectionState(ConnectionState.connecting, ConnectPolicy.error);
                    protocolGattCallback.onConnectionStateChange(gatt, status, 0);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery disconnects the client, and the STATE_DISCONNECTED callback that
            // follows drives the retry. The event is still forwarded with its failing status.
            Logger.trace(TAG, " 连接设备：10. 代理gattCallback 连接成功之后，执行发现服务  onServicesDiscovered ");
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // If the service discovery failed, disconnect
                Logger.error(TAG, "service discovered, error status=" + status);
                gatt.disconnect();
            }
            protocolGattCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read ends the link the same way as a failed discovery, and the result is
            // still forwarded.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // If reading the characteristic failed, disconnect
                Logger.error(TAG, "characteristic read, error status=" + status);
                gatt.disconnect();
            }
            protocolGattCallback.onCharacteristicRead(gatt, characteristic, status);
        }

        // This and the callbacks below forward the event unchanged; the connector takes no action
        // on writes, notifications, descriptors, RSSI or MTU.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            protocolGattCallback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            protocolGattCallback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            protocolGattCallback.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.verbose(TAG, " 代理gattCallback onDescriptorWrite 回调 ");
            protocolGattCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            protocolGattCallback.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            protocolGattCallback.onReadRemoteRssi(gatt, rssi, status);
        }

		// The stack delivers MTU changes only from API 21, which matches the target annotation.
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            protocolGattCallback.onMtuChanged(gatt, mtu, status);
        }
    };

    /**
     * Constructor for Gatt type Connector
     */
    private GattConnector(@NonNull Object id, @NonNull String address,
                          int retryCount, int retryConnectIntervalInMs, int longRetryConnectIntervalInMs,
                          int triggerDurationInMs, int triggerAndConnectGapInMs, boolean useMainThread,
                          boolean autoConnectWhenDisconnected, boolean autoConnectGatt,
                          Context context, @NonNull ConnectionListener listener, @NonNull BluetoothGattCallback protocolGattCallback) {
        // listener is a field inherited from Connector. The state starts as disconnected, with no
        // wake lock and no client.
        this.listener = listener;
        this.deviceId = id;
        this.deviceAddress = address;
        this.retryCount = retryCount;
        this.retryConnectIntervalInMs = retryConnectIntervalInMs;
        this.longRetryConnectIntervalInMs = longRetryConnectIntervalInMs;
        this.triggerDurationInMs = triggerDurationInMs;
        this.triggerAndConnectGapInMs = triggerAndConnectGapInMs;
        this.autoConnectWhenDisconnected = autoConnectWhenDisconnected;
        this.context = context;
        this.protocolGattCallback = protocolGattCallback;
        this.autoConnectGatt = autoConnectGatt;

        this.connectionState = ConnectionState.disconnected;

        this.useMainThread = useMainThread;

        Logger.important(TAG, " 非常重要：蓝牙：执行连接是否在主线程 = " + useMainThread
                + ", 是否自动连接gatt = " + autoConnectGatt);
        // When useMainThread is false, each connector gets its own handler thread named after its
        // id. close() quits that thread, after which reconnect() and disconnect() do nothing.
        if (useMainThread) {
            threadHandler = new Handler(Looper.getMainLooper());
        } else {
            threadHandler = ConnectorThread.create( "connectHandler-" + id);
        }

        //创建扫描触发器
        scanner = new ScanTrigger(context, threadHandler);
    }

    @Override
    public ConnectionState getState() {
        // A cancelled or released connector always reports disconnected. The value is written back
        // to connectionState without notifying the listener.
        if (connectionState == null || isReleased || isCancel) {
            connectionState = ConnectionState.disconnected;
        }
        return connectionState;
    }

    @Override
    public boolean connect() {
        Logger.trace(TAG, "蓝牙连接：connect connectionState:" + connectionState);
        // Returns true when an attempt is already running or the link is up, and does nothing
        // else. False means a new attempt has just been queued.
        if (connectionState == ConnectionState.connecting || connectionState == ConnectionState.connected) {
            return true;
        }

        // The lock is held from here until the state reaches connected or disconnected.
        acquireWakeLock();

        isCancel = false;
        this.continuousDisconnectedCount = 0;
        // Removing before posting keeps at most one connectRunnable queued. After close(),
        // retryCount is Integer.MIN_VALUE, so the posted run reports disconnected at once.
        threadHandler.removeCallbacks(connectRunnable);
        threadHandler.post(connectRunnable);
        return false;
    }

    @Override
    public boolean reconnect() {
        // Only disconnects the current client without closing it; the stack's STATE_DISCONNECTED
        // callback then runs retryConnect, which gives the reconnect. Returns false only when the
        // dedicated thread is no longer alive.
        Logger.trace(TAG, "reconnect");
        if (threadHandler != null) {
            if (threadHandler instanceof ConnectorThread) {
                if (!((ConnectorThread) threadHandler).isAlive()) {
                    Logger.important(TAG, "reconnect threadHandler is not alive");
                    // can not reconnect
                    return false;
                }
            }
            // only disconnect, not reconnect
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.trace(TAG, "reconnect device gatt is " + (gatt != null));
                    // not close to connect again
                    BluetoothGatt curGatt = gatt;
                    if (curGatt != null) {
                        try {
                            curGatt.disconnect();
                        } catch (SecurityException securityException) {
                        }
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void disconnect() {
        Logger.trace(TAG, "disconnect");
        // isCancel is set before anything is posted, so callbacks that arrive from the stack in
        // the meantime take the teardown path instead of retrying.
        this.isCancel = true;
        if (threadHandler == null) {
            return;
        } else {
            if (threadHandler instanceof ConnectorThread) {
                if (!((ConnectorThread) threadHandler).isAlive()) {
                    Logger.important(TAG, "disconnect threadHandler is not alive");
                    return;
                }
            }
        }
        // Pending timeout and connect runs are dropped before the teardown is queued, so no new
        // attempt can start after it.
        threadHandler.removeCallbacks(timeoutRunnable);
        threadHandler.removeCallbacks(connectRunnable);
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "disconnect device gatt is " + (gatt != null));

                BluetoothGatt curGatt = gatt;
                closeGatt();
                setConnectionState(ConnectionState.disconnected, ConnectPolicy.normal);

                //需要去关闭监听事件
                if (protocolGattCallback != null) {
                    // The protocol side receives the handle that was just closed, with 0 for
                    // status and state, so it can stop its own listening.
                    protocolGattCallback.onConnectionStateChange(curGatt, 0, 0);
                }
            }
        });
    }

    @Override
    public void close() {
        Logger.trace(TAG, Logger.format("蓝牙连接：释放电源锁 release"));
        // The lock is released and retryCount is floored immediately on the caller's thread. Any
        // connectRunnable that still runs then ends at the budget check.
        releaseWakeLock();
        isReleased = true;

        retryCount = Integer.MIN_VALUE;
        if (threadHandler == null) {
            Logger.important(TAG, "蓝牙连接：threadHandler is null");
            return;
        } else {
            if (threadHandler instanceof ConnectorThread) {
                if (!((ConnectorThread) threadHandler).isAlive()) {
                    Logger.important(TAG, "蓝牙连接：release threadHandler is not alive");
                    return;
                }
            }
        }
        threadHandler.removeCallbacks(timeoutRunnable);
        threadHandler.removeCallbacks(connectRunnable);
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.trace(TAG, "蓝牙连接：release connector gatt is " + (gatt != null) + ", retryCount=" + retryCount);

                //方便立即退出线程
                retryCount = Integer.MIN_VALUE;

                BluetoothGatt curGatt = gatt;
                closeGatt();
                setConnectionState(ConnectionState.disconnected, ConnectPolicy.normal);
                if (protocolGattCallback != null) {
                    protocolGattCallback.onConnectionStateChange(curGatt, 0, 0);
                }
            }
        });
        // The scanner is reset and the dedicated thread is quit right after the teardown is
        // posted; a main-looper handler is never quit.
        scanner.reset();
        if (threadHandler instanceof ConnectorThread) {
            ((ConnectorThread) threadHandler).quit();
        }
    }

    /**
     * 1，主要更改 私有属性 connectionState 连接器的状态
     * 2，锁应该添加在这里
     * 3，回调监听的连接状态
     */
    private void setConnectionState(ConnectionState state, ConnectPolicy policy) {
        // The listener is notified on every call, even when the state does not change. The wake
        // lock is released on disconnected, and on connected unless the old state was already
        // connected. It is acquired on connecting only when coming from connected, because a fresh
        // connect() already holds it.
        ConnectionState oldState = connectionState;
        connectionState = state;
        setPolicy(policy);
        switch (state) {
            case disconnected:
                releaseWakeLock();
                break;
            case connected:
                if (oldState == ConnectionState.connected) {
                    //                    do nothing
                } else {
                    releaseWakeLock();
                }
                break;
            case connecting:
                if (oldState == ConnectionState.connected) {
                    // if connected switch to connecting, then we need to keep the lock
                    acquireWakeLock();
                }
                break;
        }
        if (listener != null) {
            listener.onStateChanged(deviceId, deviceAddress, oldState, state, policy);
        }
    }

    @Override
    public String getAddress() {
        return deviceAddress;
    }

    /**
     * maintain and update the connection history
     *
     * @param state  which state
     * @param policy which policy
     */
    private void updateConnectionState(ConnectionState state, ConnectPolicy policy) {
        // This is the path used by connectRunnable and the connected callback. The retry and
        // teardown paths call setConnectionState directly and keep any queued connect run.
        if (state == ConnectionState.connected) {
            // It may be under the connecting thread this removeCallbacks(runnable),
            // In order to stop the connection in advance, if this removeCallbacksAndMessages
            // is directly used,
            // All thread processes will be stopped for this handler in advance
            threadHandler.removeCallbacks(connectRunnable);
            // Each run spends one unit, so Integer.MAX_VALUE effectively removes the limit once a
            // link has been made. The builder's count therefore limits only the attempts before
            // the first success.
            if (autoConnectWhenDisconnected) {
                retryCount = Integer.MAX_VALUE;
            }
        } else if (state == ConnectionState.disconnected) {
            threadHandler.removeCallbacks(connectRunnable);
        }
        setConnectionState(state, policy);
    }

    /**
     * Close gatt and clean to connect history
     */
    private void closeGatt() {
        // A local copy is taken before disconnect and close. The field is cleared even when either
        // call throws one of the caught exceptions, and the method does nothing when no client is
        // open.
        BluetoothGatt curGatt = gatt;
        if (curGatt != null) {
            try {
                Logger.trace(TAG, "Close curGatt:" + curGatt);
                curGatt.disconnect();
                curGatt.close();
            } catch (NullPointerException nullException) {
            } catch (SecurityException securityException) {
            }
            gatt = null;
        }
    }

    /**
     * acquire connect wake lock
     */
    private synchronized void acquireWakeLock() {
        Logger.notice(TAG, "acquire connecting wake lock");
        // Repeated calls do not stack: only the first creates and acquires the lock. It is
        // acquired without a timeout, so it stays held until releaseWakeLock.
        if (connectingWakeLock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            connectingWakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            if (connectingWakeLock != null) {
                connectingWakeLock.acquire();
            }
        }
    }

    /**
     * release connect wake lock
     */
    private synchronized void releaseWakeLock() {
        Logger.notice(TAG, "release connecting wake lock");
        if (connectingWakeLock != null) {
            connectingWakeLock.release();
            connectingWakeLock = null;
        }
    }

    public int getRetryInterval() {
        // retryConnect increments the counter before asking, so the first retry sees 1. Example
        // with intervals of 6000 and 30000: retries 1 to 4 wait 6000 ms and the fifth onward wait
        // 30000 ms.
        if (this.continuousDisconnectedCount > 4) {
            return longRetryConnectIntervalInMs;
        } else {
            return retryConnectIntervalInMs;
        }
    }

    public void retryConnect(boolean scannerFlag) {
        this.continuousDisconnectedCount++;
        // The cache refresh needs the live handle, so it runs before closeGatt clears it.
        GattUtil.refresh(gatt);

        closeGatt();

        if (threadHandler != null) {
            // Reset the scan trigger before scheduling the next attempt
            scanner.reset();

            // The queued run is replaced rather than added to, so two failures in a row still
            // leave a single pending attempt.
            threadHandler.removeCallbacks(connectRunnable);
            // With no budget left the run is posted at once; it then meets the budget check and
            // reports disconnected without waiting.
            if (retryCount <= 0) {
                // If the retry count is 0, that is, no retry, direct execution
                threadHandler.post(connectRunnable);
            } else {
                long delay = getRetryInterval();
                // delay execution retry connection thread after disconnection
                // And before connecting, try searching for device first
                Logger.verbose(TAG, " 蓝牙连接，delay  = " + delay + " 之后执行搜索设备");
                if (scannerFlag) {
                    scanner.scheduleStart(delay);
                    scanner.scheduleStop(delay + triggerDurationInMs);
                    // Example with delay 6000, trigger 3000 and gap 1000: the scan runs from 6000
                    // to 9000 ms and the connect run is posted at 10000 ms.
                    delay = delay + triggerDurationInMs + triggerAndConnectGapInMs;
                }

                Logger.trace(TAG, "蓝牙retryConnect continuousDisconnectedCount:" + continuousDisconnectedCount
                        + ",delay:" + delay + ",scannerFlag:" + scannerFlag);
                threadHandler.postDelayed(connectRunnable, delay);
            }
        }
    }

    @Override
    public String toString() {
        // Builds a diagnostic string of the configuration and the live connection state, for
        // logging.
        return "YfBtConnector{" + "deviceId:" + deviceId + ", deviceAddress:" + deviceAddress + ", retryCount:"
                + retryCount + ", retryConnectIntervalInMs:" + retryConnectIntervalInMs +
                ", longRetryConnectIntervalInMs:" + longRetryConnectIntervalInMs + ", " +
                "continuousDisconnectedCount:" + continuousDisconnectedCount + ", triggerDurationInMs" + ":"
                + triggerDurationInMs + ", triggerAndConnectGapInMs:" + triggerAndConnectGapInMs + ", "
                + "autoConnectWhenDisconnected:" + autoConnectWhenDisconnected + ", device:" + device + ", " +
                "listener:" + listener + ", context:" + context + ", connectionState:" + connectionState + ", " +
                "curGatt:" + gatt + ", protocolGattCallback:" + protocolGattCallback + ", threadHandler:" +
                threadHandler +
                ", isReleased:" + isReleased + ", isCancel:" + isCancel + ", useMainThread:" + useMainThread +
                ", connectingWakeLock:" + connectingWakeLock + ", connectRunnable:" + connectRunnable +
                ", proxyGattCallback:" + proxyGattCallback + '}';
    }

    /**
     * Builder for GattConnector
     */
    public static class ConnectorBuilder {

        private Object deviceId;
        private String deviceAddress;
        /**
         * The default of -1 makes build() fail unless setRetryCount is called. A count of 0 allows
         * a single attempt, because the next run sees -1.
         */
        private int retryCount = -1;
        private int retryInterval;
        private int longRetryInterval;
        private int triggerDuration;
        private int triggerAndConnectGap;
        /**
         * Becomes autoConnectWhenDisconnected, which lifts the retry budget after the first
         * successful connection.
         */
        private boolean autoConnect = true;
        private boolean useMainThread;
        private boolean autoConnectGatt = false;

        private ConnectionListener listener;
        private BluetoothGattCallback protocolGattCallback;
        private Context context;

        public ConnectorBuilder setDeviceId(@NonNull Object deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public ConnectorBuilder setDeviceAddress(@NonNull String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public ConnectorBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public ConnectorBuilder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public ConnectorBuilder setListener(@NonNull ConnectionListener listener) {
            this.listener = listener;
            return this;
        }

        public ConnectorBuilder setContext(@NonNull Context context) {
            // The application context is stored, so the connector keeps no reference to the
            // component that was passed in.
            this.context = context.getApplicationContext();
            return this;
        }

        public ConnectorBuilder setRetryInterval(int retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public ConnectorBuilder setLongRetryInterval(int longRetryInterval) {
            this.longRetryInterval = longRetryInterval;
            return this;
        }

        public ConnectorBuilder setTriggerDuration(int triggerDuration) {
            this.triggerDuration = triggerDuration;
            return this;
        }

        public ConnectorBuilder setTriggerAndConnectGap(int triggerAndConnectGap) {
            this.triggerAndConnectGap = triggerAndConnectGap;
            return this;
        }

        public ConnectorBuilder setProtocolGattCallback(BluetoothGattCallback protocolGattCallback) {
            this.protocolGattCallback = protocolGattCallback;
            return this;
        }

        public ConnectorBuilder setUseMainThread(boolean isMain) {
            this.useMainThread = isMain;
            return this;
        }

        public ConnectorBuilder setAutoConnectGatt(boolean autoConnectGatt) {
            this.autoConnectGatt = autoConnectGatt;
            return this;
        }

        public GattConnector build() {
            Logger.verbose(TAG, " 创建一个连接者 ，把监听设置进去 protocolGattCallback");
            if (this.deviceId == null) {
                throw new IllegalArgumentException("Device id is null");
            }

            if (!BluetoothAdapter.checkBluetoothAddress(this.deviceAddress)) {
                throw new IllegalArgumentException("Invalid device address " + deviceAddress);
            }

            if (this.retryCount < 0) {
                throw new IllegalArgumentException("Retry count can not be minus");
            }

            // Every retry waits at least 6000 ms. longRetryInterval is not validated here.
            if (this.retryInterval < 6000) {
                throw new IllegalArgumentException("Retry interval can not be less than 6000 milliseconds");
            }

            if (this.triggerDuration > this.retryInterval) {
                throw new IllegalArgumentException("Trigger duration can not be greater than retry interval");
            }

            // The scan window and gap must fit inside one retry interval. For example, with an
            // interval of 6000, a trigger of 4000 and a gap of 3000 are rejected.
            if (this.triggerDuration + this.triggerAndConnectGap > this.retryInterval) {
                throw new IllegalArgumentException("The sum of trigger duration and gap can not be greater than retry interval");
            }

            if (this.listener == null) {
                throw new IllegalArgumentException("Connect listener can not be null");
            }

            if (this.context == null) {
                throw new IllegalArgumentException("Context can not be null");
            }

            if (this.protocolGattCallback == null) {
                throw new IllegalArgumentException("Protocol gatt callback can not be null");
            }

            // All checks passed. Construction creates the handler and scan trigger but starts
            // nothing until connect() is called.
            return new GattConnector(deviceId, deviceAddress, retryCount, retryInterval,
                    longRetryInterval, triggerDuration, triggerAndConnectGap, useMainThread,
                    autoConnect, autoConnectGatt, context, listener, protocolGattCallback);
        }
    }

}
