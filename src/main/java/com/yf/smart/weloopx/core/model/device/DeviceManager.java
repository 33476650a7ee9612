package com.yf.smart.weloopx.core.model.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.Command;
import com.yf.lib.bluetooth.command.CommandCallback;
import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.params.SwitchParam;
import com.yf.lib.bluetooth.connector.ConnectManager;
import com.yf.lib.bluetooth.connector.ConnectionListener;
import com.yf.lib.bluetooth.connector.ConnectionState;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bluetooth.device.DeviceRegistry;
import com.yf.lib.bus.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.device.model.DeviceType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one watch: binds it (its address, the connection id of the Bluetooth library), connects
 * and disconnects it, sends it commands, and tells the listeners each state of its link
 * (disconnected, connecting, connected, protocolInstalled) and each command it sends. Listeners are
 * called on the main thread. The watch is bound once its protocol is installed, until unbind().
 */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();
    /**
     * The number of attempts passed to the connector on each connect.
     */
    private static final int RETRIES = 3;

    /**
     * State changes and link events are handed to the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DeviceStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceCommandListener> commandListeners = new CopyOnWriteArrayList<>();
    private SharedPreferences prefs;
    /**
     * volatile because Bluetooth callbacks read it from threads other than the one that writes it.
     */
    private volatile String address;
    private volatile String name;
    private volatile DeviceInfo state = DeviceInfo.disconnected;
    private com.yf.lib.bluetooth.command.common.DeviceInfo identity;
    private boolean upgradeAvailable;
    /**
     * Set when a protocol is installed. Cleared by a SyncDataSuccessEvent or by setNeedSync.
     */
    private boolean needSync;

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(Object deviceId, String deviceAddress, ConnectionState oldState,
                                   ConnectionState newState, com.yf.lib.bluetooth.connector.ConnectPolicy policy) {
            // The check and the state change run on the main thread, whichever thread reported the
            // event.
            handler.post(() -> {
                // A connector that was replaced may still report; only the current one counts.
                if (!deviceId.equals(address) || newState != ConnectManager.getInstance().getState(deviceId)) {
                    return;
                }
                // Once the protocol is installed, a repeated "connected" report must not drop the
                // state back to connected.
                if (newState != ConnectionState.connected || state != DeviceInfo.protocolInstalled) {
                    // Relies on each ConnectionState name matching a DeviceInfo constant, because
                    // valueOf throws for an unknown name.
                    setState(DeviceInfo.valueOf(newState.name()));
                }
            });
        }
    };

    private final DeviceRegistry.Listener registryListener = new DeviceRegistry.Listener() {
        @Override
        public void onProtocol(Object deviceId, com.yf.lib.bluetooth.command.common.DeviceInfo info) {
            // Reports about any watch other than the current one are ignored.
            if (!deviceId.equals(address)) {
                return;
            }
            if (info != null) {
                identity = info;
                needSync = true;
                // The watch is stored as bound only here, once it has identified itself, so a
                // first connect that fails leaves nothing bound.
                prefs.edit().putString("address", address).putString("name", name).apply();
                setState(DeviceInfo.protocolInstalled);
            } else if (state == DeviceInfo.protocolInstalled) {
                setState(ConnectManager.getInstance().getState(deviceId) == ConnectionState.connected
                        ? DeviceInfo.connected : DeviceInfo.disconnected);
            }
        }

        @Override
        public void onCommand(Object deviceId, Command command) {
            for (DeviceCommandListener listener : commandListeners) {
                listener.onCommand(command);
            }
        }
    };

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * Called once when the app starts: the bound watch comes back from the preferences, nothing
     * is connected yet.
     */
    public void init(Context context) {
        // Must run before any method that reads prefs.
        prefs = context.getSharedPreferences("device_manager", Context.MODE_PRIVATE);
        address = prefs.getString("address", "");
        name = prefs.getString("name", "");
        // A stored address doesn't mean a link. connect() has to be called.
        state = DeviceInfo.disconnected;
        identity = null;
        ConnectManager.getInstance().init(context);
        ConnectManager.getInstance().addListener(connectionListener);
        DeviceRegistry.getInstance().addListener(registryListener);
        EventBus.getInstance().register(this);
    }

    /** The Bluetooth service that keeps the link takes it over with its context. */
    public void bindContext(Context context) {
        ConnectManager.getInstance().init(context);
    }

    /** The service stops: every link it kept is closed. */
    public void unbindContext(Context context) {
        ConnectManager.getInstance().onDestroy(context);
        setState(DeviceInfo.disconnected);
    }

    public void connect(String address, String name) {
        // Switching to another watch first drops the old link and its connector. Reconnecting to
        // the same address skips that step.
        if (!TextUtils.equals(address, this.address)) {
            disconnect();
        }
        // Set before connecting, so the listeners' address check already matches the new watch.
        this.address = address;
        this.name = name;
        // The address is also used as the connector's device id.
        ConnectManager.getInstance().connectDevice(address, address, RETRIES, true, false);
    }

    /** Connects the bound watch, if there is one. */
    public void connect() {
        if (hasBoundDevice()) {
            connect(getMacAddress(), getDeviceName());
        }
    }

    public void disconnect() {
        if (!TextUtils.isEmpty(address)) {
            ConnectManager.getInstance().disconnectDevice(address);
            ConnectManager.getInstance().removeConnector(address);
        }
        // The state becomes disconnected even when there is no address.
        setState(DeviceInfo.disconnected);
    }

    /** Disconnects and forgets the bound watch. */
    public void unbind() {
        disconnect();
        // Clears every stored value, including the incomplete-upgrade flag and the sync hour.
        prefs.edit().clear().apply();
        address = "";
        name = "";
        identity = null;
    }

    public boolean hasBoundDevice() {
        // Reads the preferences, so a watch that is connected but not yet installed doesn't count
        // as bound.
        return !TextUtils.isEmpty(prefs.getString("address", ""));
    }

    public void addListener(DeviceStateListener listener) {
        // Duplicates are ignored, so a listener is never told twice.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeListener(DeviceStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addCommandListener(DeviceCommandListener listener) {
        if (!commandListeners.contains(listener)) {
            commandListeners.add(listener);
        }
    }

    public void removeCommandListener(DeviceCommandListener listener) {
        commandListeners.remove(listener);
    }

    private void setState(final DeviceInfo newState) {
        // Off the main thread, the change is posted again, so listeners always run on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> setState(newState));
            return;
        }
        // Repeated states are dropped, so listeners hear only real changes.
        if (newState == state) {
            return;
        }
        state = newState;
        for (DeviceStateListener listener : stateListeners) {
            listener.onStateChanged(address, newState);
        }
    }

    /**
     * Sends a command to the watch; without an installed protocol it ends with errorNoDevice. A
     * firmware transfer that has started and not succeeded leaves the upgrade incomplete.
     */
    public CommandTask execute(CommandType type, CommandPayload payload, final CommandCallback callback) {
        CommandCallback cb = callback;
        if (type == CommandType.sendFirmware) {
            // Marked before sending, so a transfer that fails or is cut off leaves
            // isUpgradeIncomplete true.
            prefs.edit().putBoolean("upgrading", true).apply();
            cb = new CommandCallbackAdapter() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onProgress(long offset, long total) {
                    callback.onProgress(offset, total);
                }

                @Override
                public void onComplete(TaskResultCode code, CommandResult result) {
                    // Only success clears the flag. Any other result keeps it set.
                    if (code == TaskResultCode.success) {
                        prefs.edit().putBoolean("upgrading", false).apply();
                    }
                    callback.onComplete(code, result);
                }
            };
        }
        return new Command(type, payload, cb).submitTo(address);
    }

    public void sendCommand(CommandType type, CommandPayload payload, CommandCallback callback) {
        execute(type, payload, callback);
    }

    public DeviceInfo getDeviceInfo() {
        return state;
    }

    public boolean isConnected() {
        return state.isConnected();
    }

    public String getMacAddress() {
        return address;
    }

    public String getDeviceName() {
        return name;
    }

    /** The kind of watch, told by its name. */
    public DeviceType getDeviceType() {
        String n = name == null ? "" : name;
        // A name containing the GeelyBand prefix means a GeelyBand. Anything else, including a
        // null name, means a Geely.
        return n.contains(DeviceType.GeelyBand.getDisplayNamePrefix()) ? DeviceType.GeelyBand : DeviceType.Geely;
    }

    /** The model of the watch last installed, null until then or for a model this app doesn't know. */
    public DeviceModel getDeviceModel() {
        // identity survives a disconnect, so these getters report the last installed watch until
        // unbind or init.
        return identity == null ? null : identity.getDeviceModel();
    }

    public String getModelNumber() {
        return identity == null ? null : identity.getModelNumber();
    }

    public String getFirmwareVersion() {
        return identity == null ? null : identity.getFirmwareVersion();
    }

    public String getSoftVersion() {
        return identity == null ? null : identity.getSoftVersion();
    }

    public String getHardwareModel() {
        return identity == null ? null : identity.getHardwareModel();
    }

    public String getSerialNumber() {
        return identity == null ? null : identity.getSerialNumber();
    }

    public String getProductId() {
        return identity == null ? null : identity.getProductId();
    }

    public String getProtocolVersion() {
        return identity == null ? null : identity.getProtocolVersion();
    }

    /** Every known watch takes the weather once its protocol is installed. */
    public boolean isWeatherSupported() {
        // Depends only on the state, not on the model.
        return state.isInstalled();
    }

    public void setUpgradeAvailable(boolean available) {
        upgradeAvailable = available;
    }

    public boolean getCanUpgradeFirmware() {
        return upgradeAvailable;
    }

    public boolean isUpgradeIncomplete() {
        // Set by a firmware transfer and cleared only by that transfer's success or by unbind.
        return prefs.getBoolean("upgrading", false);
    }

    /** Whether the watch's data still needs a sync on this connection. */
    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public boolean isDataSynced() {
        return !needSync;
    }

    @Subscribe
    public void onDataSynced(SyncDataSuccessEvent event) {
        // Any successful sync event clears the flag.
        needSync = false;
    }

    /** Whether the watch asks for syncs by itself. */
    public void setAutoSync(boolean enabled) {
        // Sent without a callback, so the outcome is not reported.
        sendCommand(CommandType.setAutoSyncSwitch, new SwitchParam(enabled), null);
    }

    /** The hour of the watch's daily sync, as it reports it. */
    public void setSyncHour(String hour) {
        // Only stored on the phone. Nothing is sent to the watch.
        prefs.edit().putString("sync_hour", hour).apply();
    }
}
