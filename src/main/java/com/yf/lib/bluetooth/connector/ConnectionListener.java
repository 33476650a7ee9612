package com.yf.lib.bluetooth.connector;

/**
 * 连接状态监听器
 */
public interface ConnectionListener {
    /**
     * 状态改变
     *
     * @param deviceId      设备ID
     * @param deviceAddress 设备mac地址
     * @param oldState      源状态
     * @param newState      目标状态
     * @param policy        连接策略
     */
    void onStateChanged(Object deviceId, String deviceAddress, ConnectionState oldState, ConnectionState newState, ConnectPolicy policy);
}
