/*
 * Base type for one device connection. ConnectManager calls connect after creating it, disconnect
 * when asked to, close when removing it, and getState to decide whether to reuse it. Subclasses
 * report their current state and address.
 */
package com.yf.lib.bluetooth.connector;

/**
 * 连接器
 */
public abstract class Connector {
    protected ConnectionListener listener;
    private ConnectPolicy policy = ConnectPolicy.defaultPolicy;

    /**
     * 连接策略
     */
    public void setPolicy(ConnectPolicy policy) {
        this.policy = policy;
    }

    /**
     * 发起连接
     *
     * @return 是否已经开始发起连接
     */
    public abstract boolean connect();

    /**
     * 断开连接
     */
    public abstract void disconnect();

    /**
     * 是否自动重连
     */
    public abstract boolean reconnect();

    /**
     * 关闭连接
     */
    public abstract void close();

    /**
     * 获取连接状态
     */
    public abstract ConnectionState getState();

    /**
     * 获取连接地址
     */
    public abstract String getAddress();
}
