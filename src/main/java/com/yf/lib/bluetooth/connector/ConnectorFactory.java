package com.yf.lib.bluetooth.connector;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 连接器创建工厂接口
 */
public abstract class ConnectorFactory {

    /**
     * 获取连接器
     *
     * @param context                     Context
     * @param deviceId                    设备ID
     * @param deviceAddress               mac地址
     * @param listener                    连接监听器
     * @param retryCount                  连接重试次数
     * @param autoConnectWhenDisconnected 断开时是否自动重连
     */
    public abstract GattConnector createConnector(@NonNull Context context,
                                                  @NonNull Object deviceId,
                                                  @NonNull String deviceAddress,
                                                  @NonNull ConnectionListener listener,
                                                  BluetoothGattCallback protocolGattCallback,
                                                  int retryCount,
                                                  boolean autoConnectWhenDisconnected,
                                                  boolean isAutoConnectGatt);



}
