/*
 * Builds the ANCS GATT service definition and wraps it in an AncsServiceController bound to the
 * given GATT server. It also keeps a list of callbacks, one per characteristic. The control-point
 * callback is registered during construction, before any caller can add more. registerCallback
 * does two things: it keeps the callback so notifyReady can reach it, and it hands the callback
 * with its UUID to the controller. notifyReady then calls onStart on each kept callback in
 * registration order, so the control-point callback always starts first.
 */
package com.yf.gattlib.server.service.ancs;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.yf.gattlib.server.service.AncsCallback;
import com.yf.gattlib.server.service.ServiceController;
import com.yf.gattlib.server.service.ServiceProvider;
import com.yf.gattlib.server.service.ancs.callback.ControlPointCallback;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AncsService implements ServiceProvider {

    private AncsServiceController controller;
    private BluetoothGattService service;
    private BluetoothGattServer gattServer;

    private List<AncsCallback> callbacks = new ArrayList<>();

    public AncsService(Context context, BluetoothGattServer gattServer) {
        this.gattServer = gattServer;
        service = new AncsServiceBuilder().buildService();
        controller = new AncsServiceController(gattServer, service);
        registerCallback(AncsUuids.Characteristics.CONTROL_POINT_UUID, new ControlPointCallback(controller));
    }

    public void pushMessage(String deviceAddress) {
        Logger.log("AncsService", " 消息推送，开始设置deviceAddress = " + deviceAddress
                + ", mAncsServiceController = " + controller);
        if (controller != null) {
            controller.setDeviceAddress(deviceAddress);
        }
    }

    @Override
    public ServiceController getController() {
        // Returns the controller's own inner controller, not the AncsServiceController itself.
        return controller.getController();
    }

    @Override
    public BluetoothGattService getService() {
        return service;
    }

    public void registerCallback(UUID uuid, AncsCallback callback) {
        callbacks.add(callback);
        controller.registerCallback(uuid, callback);
    }

    @Override
    public void notifyReady() {
        // Callbacks are kept in a list, so registering the same callback twice makes onStart run
        // twice.
        for (AncsCallback callback : callbacks) {
            callback.onStart();
        }
    }
}
