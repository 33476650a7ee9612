package com.yf.gattlib.server.service;

import android.bluetooth.BluetoothGattService;

/**
 * Builds one GATT service, with its characteristics, for the phone's GATT server.
 */
public abstract class ServiceBuilder {

    /**
     * Characteristics must be on the service before the server adds it.
     */
    public abstract BluetoothGattService buildService();
}
