package com.yf.lib.bluetooth.connector;

/**
 * Why a connector changed state: the initial default, a normal step, or an error.
 */
public enum ConnectPolicy {
    /**
     * The value a connector starts with, before any change.
     */
    defaultPolicy,
    normal,
    error
}
