/*
 * Runs the ANCS GATT service on the phone. postNotification stores a notification's attributes
 * under its uid and announces it on the Notification Source. Characteristic reads and writes go to
 * the AncsCallback registered for that UUID, which answers them using getNotification, notify and
 * sendResponse. Descriptor reads and writes are answered directly from the stored descriptor
 * value. The notifications map is shared with the callbacks and is accessed only inside blocks
 * synchronized on it.
 */
package com.yf.gattlib.server.service.ancs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.server.service.AncsCallback;
import com.yf.gattlib.server.service.ServiceController;
import com.yf.lib.log.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Routes the GATT server's requests on the ANCS characteristics to the callback registered for
 * each one, keeps the last notifications posted so a client can ask for their attributes, and
 * sends Notification Source and Data Source values.
 */
public class AncsServiceController extends ServiceController {

    /**
     * Only the 32 most recently inserted uids can still be looked up; older ones return null.
     */
    private static final int KEPT_NOTIFICATIONS = 32;
    private static final byte EVENT_NOTIFICATION_ADDED = 0;
    private static final byte CATEGORY_OTHER = 0;

    private final BluetoothGattServer server;
    private final BluetoothGattService service;
    private final Map<UUID, AncsCallback> callbacks = new HashMap<>();
    /**
     * An insertion-ordered map whose removeEldestEntry drops the oldest uid when a put makes the
     * size 33. Putting a uid that is already stored replaces its value without moving it.
     */
    private final Map<Integer, String[]> notifications = new LinkedHashMap<Integer, String[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, String[]> eldest) {
            return size() > KEPT_NOTIFICATIONS;
        }
    };
    /**
     * Left null until setDeviceAddress is called, so nothing is announced before then.
     */
    private String deviceAddress;

    public AncsServiceController(BluetoothGattServer server, BluetoothGattService service) {
        this.server = server;
        this.service = service;
    }

    /**
     * The watch that Notification Source records go to (none while not a valid address).
     */
    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public ServiceController getController() {
        return this;
    }

    public void registerCallback(UUID uuid, AncsCallback callback) {
        callbacks.put(uuid, callback);
    }

    /**
     * Keeps a notification under its uid and announces it to the watch on the Notification Source.
     */
    public void postNotification(int uid, String appId, String title, String message) {
        synchronized (notifications) {
            // The array index is the ANCS attribute id: 0 app id, 1 title, 2 subtitle (always
            // empty here), 3 message.
            notifications.put(uid, new String[]{appId, title, "", message});
        }
        // checkBluetoothAddress is false for null or a malformed address. The notification is
        // still stored, but it is not announced.
        if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            // The uid goes out as four bytes, lowest first; for example, uid 258 becomes 02 01 00
            // 00.
            notify(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress),
                    AncsUuids.Characteristics.NOTIFICATION_SOURCE_UUID,
                    ValueUtils.buildNotificationValue(EVENT_NOTIFICATION_ADDED, (byte) 0, CATEGORY_OTHER, (byte) 1,
                            new byte[]{(byte) uid, (byte) (uid >> 8), (byte) (uid >> 16), (byte) (uid >> 24)}));
        }
    }

    /**
     * A kept notification's attributes by ANCS attribute id (app identifier, title, subtitle,
     * message), or null.
     */
    public String[] getNotification(int uid) {
        synchronized (notifications) {
            return notifications.get(uid);
        }
    }

    public void notify(BluetoothDevice device, UUID characteristicUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        characteristic.setValue(value);
        // With confirm set to false this is a notification, not an indication. A false return is
        // only logged.
        if (!server.notifyCharacteristicChanged(device, characteristic, false)) {
            Logger.warn("AncsServiceController", "notify failed " + characteristicUuid);
        }
    }

    public void sendResponse(BluetoothDevice device, int requestId, int status, byte[] value) {
        // Every response is sent with offset 0.
        server.sendResponse(device, requestId, status, 0, value);
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattCharacteristic characteristic) {
        // A read is passed to the callback's onCharacteristicWrite. A characteristic with no
        // registered callback is answered with read not permitted.
        AncsCallback callback = callbacks.get(characteristic.getUuid());
        if (callback != null) {
            callback.onCharacteristicWrite(device, requestId, offset, characteristic);
        } else {
            sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, null);
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        AncsCallback callback = callbacks.get(characteristic.getUuid());
        if (callback != null) {
            // A write is passed to onNotificationReceived, which decides whether to respond. With
            // no callback, the write is refused only when the client asked for a response.
            callback.onNotificationReceived(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        } else if (responseNeeded) {
            sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, null);
        }
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        // Returns the descriptor's stored value, whatever the requested offset.
        sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, descriptor.getValue());
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Storing the written value means a later read, for example of the client configuration
        // descriptor, returns what the client wrote.
        descriptor.setValue(value);
        if (responseNeeded) {
            sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, value);
        }
    }
}
