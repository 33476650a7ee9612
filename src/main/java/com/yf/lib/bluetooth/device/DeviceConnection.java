package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGattCallback;

import com.yf.lib.bluetooth.command.Command;
import com.yf.lib.bluetooth.command.common.DeviceInfo;
import com.yf.lib.bluetooth.command.common.SettingKey;
import com.yf.lib.bluetooth.core.task.sync.cache.ConnectionCache;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;

/**
 * The protocol side of one device: its GATT events drive a TaskRunner, which installs the watch
 * protocol once the link is up and then carries out the device tasks.
 */
public class DeviceConnection implements TaskRunner.Link {

    private final Object deviceId;
    /**
     * The runner is also the GATT callback, so it exists and receives events before the protocol
     * is installed.
     */
    private final TaskRunner runner = new TaskRunner(this);
    private DeviceInfo info;

    DeviceConnection(Object deviceId) {
        this.deviceId = deviceId;
    }

    public BluetoothGattCallback getProtocolGattCallback() {
        return runner;
    }

    /** The manager keeps the addresses in the cache itself; the connection needs none. */
    public void setConnectionCache(ConnectionCache connectionCache) {
    }

    /**
     * The runner for device tasks, or null until the protocol is installed.
     */
    public TaskRunner getTaskRunner() {
        // The runner is hidden until onProtocol stored the info, so the registry ends commands
        // submitted before then with errorNoDevice.
        return info == null ? null : runner;
    }

    /**
     * The device's identity, or null until the protocol is installed.
     */
    public DeviceInfo getDeviceInfo() {
        return info;
    }

    public boolean supports(SettingKey key) {
        return info != null && info.supports(key);
    }

    public void prepareForConfig() {
        runner.requestHighPriority();
    }

    @Override
    public void onProtocol(DeviceInfo info) {
        // Stored before the registry is told, so listeners already see getDeviceInfo and
        // getTaskRunner match the info. A null info hides the runner again.
        this.info = info;
        DeviceRegistry.getInstance().onProtocol(this, deviceId, info);
    }

    @Override
    public void onCommand(Command command) {
        DeviceRegistry.getInstance().onCommand(this, deviceId, command);
    }
}
