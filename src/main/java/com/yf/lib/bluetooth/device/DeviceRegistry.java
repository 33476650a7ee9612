package com.yf.lib.bluetooth.device;

import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.command.Command;
import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.common.DeviceInfo;
import com.yf.lib.bluetooth.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connections by device id, the commands submitted to them, and the listeners of their
 * protocol state and of watch-initiated commands. Listeners are called on the main thread.
 */
public class DeviceRegistry {

    /**
     * Receives the protocol state and the watch-initiated commands of every device.
     */
    public interface Listener {
        /**
         * The protocol of a device is installed (info), or lost (null).
         */
        void onProtocol(Object deviceId, DeviceInfo info);

        /**
         * A command the watch sent (type onXxx); a result it carries, e.g. RidingResult, is
         * filled in by the listener and goes back to the watch afterwards.
         */
        void onCommand(Object deviceId, Command command);
    }

    private static final DeviceRegistry instance = new DeviceRegistry();
    /**
     * Guarded by the registry's lock. The listener list is copy-on-write, so listeners may add or
     * remove themselves during a callback loop.
     */
    private final Map<Object, DeviceConnection> connections = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final TaskExecutor executor = new TaskExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DeviceRegistry getInstance() {
        return instance;
    }

    /**
     * The connection of a device, made when there is none.
     */
    public synchronized DeviceConnection getConnection(Object deviceId) {
        DeviceConnection connection = connections.get(deviceId);
        if (connection == null) {
            // Made on first use, so a removed id gets a fresh connection the next time it is asked
            // for.
            connection = new DeviceConnection(deviceId);
            connections.put(deviceId, connection);
        }
        return connection;
    }

    public synchronized void removeConnection(Object deviceId) {
        // The old connection may still deliver events, but isCurrent drops them from now on.
        connections.remove(deviceId);
    }

    private synchronized boolean isCurrent(DeviceConnection connection, Object deviceId) {
        // Identity, not equality: events from a connection replaced or removed for this id never
        // reach listeners.
        return connections.get(deviceId) == connection;
    }

    /**
     * Runs a command on the device; without a connection whose protocol is installed it ends with
     * errorNoDevice.
     */
    public void submit(final Object deviceTag, final CommandTask task) {
        // Runs on the main looper, so submitted commands are looked up and handed to the executor
        // one at a time, in posting order.
        handler.post(() -> {
            DeviceConnection connection;
            synchronized (DeviceRegistry.this) {
                // Only the lookup holds the lock; the executor runs outside it.
                connection = connections.get(deviceTag);
            }
            // A missing connection and an uninstalled protocol both hand a null runner on, the
            // errorNoDevice case of this method.
            executor.executeTask(connection, connection == null ? null : connection.getTaskRunner(), task);
        });
    }

    public void addListener(Listener listener) {
        // Null and already present listeners are ignored; contains compares with equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void onProtocol(DeviceConnection connection, Object deviceId, DeviceInfo info) {
        if (isCurrent(connection, deviceId)) {
            for (Listener listener : listeners) {
                listener.onProtocol(deviceId, info);
            }
        }
    }

    void onCommand(DeviceConnection connection, Object deviceId, Command command) {
        if (isCurrent(connection, deviceId)) {
            for (Listener listener : listeners) {
                listener.onCommand(deviceId, command);
            }
        }
    }
}
