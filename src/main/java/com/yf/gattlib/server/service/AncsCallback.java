/*
 * Handler for one characteristic of the ANCS service. AncsService calls onStart from notifyReady.
 * The other two methods receive the device, request id and offset of a GATT request; the last one
 * also gets the bytes and write flags.
 */
package com.yf.gattlib.server.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public interface AncsCallback {

    void onStart();

    void onCharacteristicWrite(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic);

    void onNotificationReceived(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                boolean preparedWrite, boolean responseNeeded, int offset, byte[] value);

}
