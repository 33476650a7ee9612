package com.yf.gattlib.server.service;

import android.bluetooth.BluetoothGattServerCallback;

/**
 * Handles the GATT server's requests for the characteristics of one service.
 */
public abstract class ServiceController extends BluetoothGattServerCallback {
}
