/*
 * Assembles one primary GATT service with three characteristics. Notification source and data
 * source are notify-only and readable; the control point is write-only. Each characteristic gets a
 * Client Characteristic Configuration descriptor that clients may both read and write.
 * Characteristics are added in a fixed order: notification source, control point, data source.
 */
package com.yf.gattlib.server.service.ancs;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.server.service.ServiceBuilder;
import com.yf.gattlib.server.service.common.CommonUuids;

public class AncsServiceBuilder extends ServiceBuilder {

    public BluetoothGattService buildService() {
        // A primary service is listed directly when a client discovers services on this server.
        BluetoothGattService service = new BluetoothGattService(AncsUuids.ANCS_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addNotificationCharacteristic(service);
        addControlPointCharacteristic(service);
        addDataSourceCharacteristic(service);
        return service;
    }

    private void addNotificationCharacteristic(BluetoothGattService service) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                AncsUuids.Characteristics.NOTIFICATION_SOURCE_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ
        );

        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
                CommonUuids.Descriptors.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE
        );

        // Preset to notifications enabled, so a client that reads the descriptor before writing it
        // already sees notifications switched on.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        characteristic.addDescriptor(descriptor);
        service.addCharacteristic(characteristic);
    }

    /**
     * The control point has only the write property, yet it still gets a configuration descriptor.
     */
    private void addControlPointCharacteristic(BluetoothGattService service) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                AncsUuids.Characteristics.CONTROL_POINT_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE
        );

        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
                CommonUuids.Descriptors.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE
        );
        // Two zero bytes mean notifications and indications are both off, unlike the enabled
        // preset on the other two characteristics.
        descriptor.setValue(new byte[]{0, 0});
        characteristic.addDescriptor(descriptor);
        service.addCharacteristic(characteristic);
    }

    private void addDataSourceCharacteristic(BluetoothGattService service) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                AncsUuids.Characteristics.DATA_SOURCE_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ
        );

        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
                CommonUuids.Descriptors.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE
        );
        // Same preset as the notification source: notifications start out enabled.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        characteristic.addDescriptor(descriptor);
        service.addCharacteristic(characteristic);
    }
}
