/*
 * Keeps one Connector per device id in a concurrent map and creates and starts them through the
 * factory. Call init first: connectDevice uses the context and factory that init sets. Every
 * connector reports to one internal listener, which passes each state change to all registered
 * listeners. After each new connector starts, a shared ConnectionCache is made if it does not
 * exist yet, handed to the device's DeviceConnection, and used to save the addresses of all
 * current connectors. Removing a connector closes it and drops the device's entry from
 * DeviceRegistry.
 */
package com.yf.lib.bluetooth.connector;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.device.DeviceConnection;
import com.yf.lib.bluetooth.device.DeviceRegistry;
import com.yf.lib.bluetooth.core.task.sync.cache.ConnectionCache;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 连接管理者
 */
public class ConnectManager {


    /**
     * Uses the same holder-class lazy singleton as ConnectConfig.
     */
    public static ConnectManager getInstance() {
        return ManagerHolder.instance;
    }

    private static class ManagerHolder {
        private static final ConnectManager instance = new ConnectManager();
    }

    private ConnectManager() {
    }

    private Context context;

    /**
     * Keeps the application context so the manager does not hold a shorter-lived one. The factory
     * is created only on the first init; later calls keep it.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (connectorFactory == null) {
            connectorFactory = new DefaultConnectorFactory(context);
        }
    }

    /**
     * 连接器工厂
     */
    private ConnectorFactory connectorFactory;

    /**
     * 连接状态监听器集合
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * 连接器缓存
     */
    private final Map<Object, Connector> connectors = new ConcurrentHashMap<>();

    /**
     * 缓存操作对象
     */
    private volatile ConnectionCache connectionCache;
    /**
     * An empty array used only as the lock for the double-checked creation of connectionCache. The
     * volatile field lets the unlocked check see a fully built cache.
     */
    private final byte[] cacheLock = new byte[0];

    /**
     * 销毁释放占用的资源
     */
    public void onDestroy(Context context) {
        Logger.debug(TAG, "onDestroy connectorMap.size:" + connectors.size());
        if (connectors.isEmpty()) {
            return;
        }
        // The ConcurrentHashMap key iterator does not throw when removeConnector deletes entries
        // during the loop. Each device is disconnected before it is closed and removed.
        for (Object deviceId : connectors.keySet()) {
            disconnectDevice(deviceId);
            removeConnector(deviceId);
        }
        // Also drops any entry added while the loop was running.
        connectors.clear();
    }


    /**
     * 设备连接接口
     *
     * @param deviceId                 设备ID
     * @param deviceAddress            设备的mac地址
     * @param retryCount               连接重试次数
     * @param autoConnectWhenFailed    断开时是否自动重连
     * @param isAutoConnectGatt        重连的Gatt参数是否mAutoConnect为true
     */
    public void connectDevice(@NonNull Object deviceId,
                              @NonNull String deviceAddress,
                              int retryCount,
                              boolean autoConnectWhenFailed,
                              boolean isAutoConnectGatt) {

        Logger.info(TAG, "蓝牙连接：连接设备：3. connect"
                + " deviceId:" + deviceId
                + ", deviceAddress:" + deviceAddress
                + ", 尝试次数retryCount:" + retryCount
                + ", autoConnectWhenDisconnected: " + autoConnectWhenFailed
                + ", 最关键的后台自动重连参数 isAutoConnectGatt = " + isAutoConnectGatt);

        if (deviceId == null) {
            Logger.error(TAG, " 蓝牙连接：Error!!! deviceId 为null 导致不能连接");
            return;
        }

        // A connecting or connected connector makes this call a no-op, so repeated calls do not
        // open a second link. A disconnected one is closed and unregistered before a new one is
        // made. Any other state falls through, and the put below replaces the map entry.
        Connector cachedConnector = connectors.get(deviceId);
        //获取缓存的连接器
        if (null != cachedConnector) {
            Logger.debug(TAG, "cachedConnector:" + cachedConnector);

            ConnectionState state = cachedConnector.getState();
            switch (state) {
                //连接中或已连接直接返回
                case connecting:
                case connected:
                    return;
                case disconnected:
                    removeConnector(deviceId);
                    break;
                default:
                    break;
            }
        }

        Logger.info(TAG, "蓝牙连接：连接设备： 4. 创建连接器，开始连接");


        // getConnection makes the device's connection when there is none (as after removeConnector
        // above), so getProtocolGattCallback is called on it with no null check.
        DeviceConnection deviceConnection = DeviceRegistry.getInstance().getConnection(deviceId);

        /*
          根据设备ID创建Gatt连接
         */
        final Connector newConnector = connectorFactory.createConnector(context, deviceId, deviceAddress,
                connectorListener, deviceConnection.getProtocolGattCallback(), retryCount, autoConnectWhenFailed, isAutoConnectGatt);
        // The entry goes into the map before connect() starts, so lookups made while connecting
        // find this connector.
        connectors.put(deviceId, newConnector);
        newConnector.connect();

        // The cache is made on the first successful call. It stores files under "sync_cache" in
        // the app's files directory, and the same instance is given to every device connection.
        initCache();
        deviceConnection.setConnectionCache(connectionCache);
        // Saves every connector's address, not only the new one. For example, with two devices in
        // the map, two addresses are stored.
        persistConnectors();
    }

    /**
     * Double-checked: the outer check skips locking once the cache exists, and the inner check
     * stops a second cache from being built when two threads race past the first check.
     */
    private void initCache() {
        if (connectionCache == null) {
            synchronized (cacheLock) {
                if (connectionCache == null) {
                    connectionCache = new ConnectionCache(
                            context.getFileStreamPath("sync_cache"), 10);
                }
            }
        }
    }

    /**
     * 持久化保存连接器地址
     */
    private void persistConnectors() {
        List<String> toCacheConnectors = new ArrayList<>();
        // The list follows the map's iteration order, not the order of connecting.
        for (Map.Entry<Object, Connector> entry : connectors.entrySet()) {
            toCacheConnectors.add(entry.getValue().getAddress());
        }
        // The cache is null only if initCache has never run. From connectDevice it is always set
        // by this point.
        if (connectionCache != null) {
            connectionCache.saveAddresses(toCacheConnectors);
        }
    }



    /**
     * 连接状态监听器，状态改变时通知所有已添加的连接状态监听器
     */
    private final ConnectionListener connectorListener = new ConnectionListener() {
        @Override
        public void onStateChanged(Object deviceId, String deviceAddress, ConnectionState oldState, ConnectionState newState, ConnectPolicy policy) {
            Logger.debug(TAG, "连接设备: 9.连接状态改变 deviceId:" + deviceId + ",oldState:" + oldState + ",newState:" + newState);
            // Runs on whichever thread the connector reports from. The copy-on-write list lets
            // listeners be added during dispatch, but a listener added mid-loop first hears the
            // next change.
            for (ConnectionListener listener : listeners) {
                listener.onStateChanged(deviceId,deviceAddress, oldState, newState, policy);
            }
        }

    };

    /**
     * 断开连接
     */
    public void disconnectDevice(Object deviceId) {
        if (deviceId == null) {
            return;
        }
        Connector connector = connectors.get(deviceId);
        if (null != connector) {
            // Only disconnects. The connector stays in the map until removeConnector closes it.
            connector.disconnect();
        }
    }

    /**
     * 判断连接状态；只有连接器处于已连接状态时返回true
     */
    public boolean isConnected(Object deviceId) {
        // A null id, like an unknown id below, is reported as not connected.
        if (deviceId == null) {
            return false;
        }
        Connector connector = connectors.get(deviceId);
        if (null != connector && connector.getState() == ConnectionState.connected) {
            return true;
        }
        return false;
    }

    /**
     * 移除连接器
     */
    public void removeConnector(Object deviceId) {
        if (deviceId == null) {
            return;
        }
        Connector connector = connectors.get(deviceId);
        if (null != connector) {
            // The connector is closed before it leaves the map and the registry, so a closed
            // connector is never left untracked while still open.
            connector.close();
            connectors.remove(deviceId);
            DeviceRegistry.getInstance().removeConnection(deviceId);
        }
    }

    /**
     * 根据deviceId来获取address
     */
    public String getDeviceAddress(Object deviceId) {
        if (deviceId == null) {
            // Returns an empty string, not null, for a null or unknown id.
            return "";
        }
        Connector connector = connectors.get(deviceId);
        if (null != connector) {
            return connector.getAddress();
        }
        return "";
    }

    /**
     * 添加连接状态监听器
     *
     * @param listener 监听器
     */
    public void addListener(@NonNull ConnectionListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per change.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 获取连接状态
     */
    public ConnectionState getState(Object deviceId) {
        // There is no null guard here, and ConcurrentHashMap.get throws NullPointerException for a
        // null key. An unknown id is reported as disconnected.
        Connector adapter = connectors.get(deviceId);
        if (adapter != null) {
            return adapter.getState();
        }
        return ConnectionState.disconnected;
    }

    private static final String TAG = Logger.buildTag(new String[]{"YFBT", "Connector", "YfBtConnectManager 蓝牙"});
}
