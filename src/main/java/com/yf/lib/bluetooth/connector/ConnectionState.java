package com.yf.lib.bluetooth.connector;

/**
 * 连接状态 of a connector.
 */
public enum ConnectionState {
    /**
     * Declaration order runs from no link to a full link.
     */
    disconnected,
    connecting,
    connected
}
