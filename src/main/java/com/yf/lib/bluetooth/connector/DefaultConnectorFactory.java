/*
 * Builds a fresh GattConnector on each call. It combines the caller's device, listener, GATT
 * callback, retry count and reconnect flags with the retry intervals, trigger timings and
 * callback-thread flag from the ConnectConfig singleton. ConnectManager calls it once for each new
 * connector.
 */
package com.yf.lib.bluetooth.connector;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;

/**
 * 连接器创建工厂
 */
public class DefaultConnectorFactory extends ConnectorFactory {

    public DefaultConnectorFactory(Context context) {
    }

    @Override
    public GattConnector createConnector(@NonNull Context context,
                                         @NonNull Object deviceId,
                                         @NonNull String address,
                                         @NonNull ConnectionListener listener,
                                         BluetoothGattCallback protocolGattCallback,
                                         int retryCount,
                                         boolean autoConnectWhenDisconnected,
                                         boolean isAutoConnectGatt) {

        Logger.verbose("DefaultConnectorFactory", " 蓝牙：初始化连接器 autoConnectWhenDisconnected = " + autoConnectWhenDisconnected);


        // A new builder for each call keeps connectors from sharing builder state. The config
        // values are read at call time.
        final GattConnector.ConnectorBuilder builder = new GattConnector.ConnectorBuilder();
        final ConnectConfig connectConfig = ConnectConfig.getInstance();

        // The two flags go to different setters. autoConnectWhenDisconnected controls reconnecting
        // after a disconnect, and isAutoConnectGatt, as ConnectManager documents it, is the
        // autoConnect argument used for the GATT reconnect.
        builder.setAutoConnect(autoConnectWhenDisconnected)
                .setAutoConnectGatt(isAutoConnectGatt)
                .setDeviceId(deviceId)
                .setDeviceAddress(address)
                .setContext(context)
                .setListener(listener)
                .setProtocolGattCallback(protocolGattCallback)
                .setRetryCount(retryCount)
                .setRetryInterval(connectConfig.getRetryIntervalInMs())
                .setLongRetryInterval(connectConfig.getLongRetryIntervalInMs())
                .setTriggerDuration(connectConfig.getTriggerDurationInMs())
                .setTriggerAndConnectGap(connectConfig.getTriggerAndConnectGapInMs())
                .setUseMainThread(connectConfig.isUseMainThread());
        return builder.build();
    }

}
