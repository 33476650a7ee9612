package com.yf.gattlib.server.service;

import android.bluetooth.BluetoothGattService;

/**
 * A service hosted by the phone's GATT server: the service to add, the controller the server's
 * requests go to, and the hook called once the server has added the service.
 */
public interface ServiceProvider {

    ServiceController getController();

    BluetoothGattService getService();

    /**
     * GattManager calls this only after a successful add of this very service.
     */
    void notifyReady();
}
