/*
 * Immutable payload holding one MAC address string, stored exactly as the caller passed it.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

public class SmbMacParam implements CommandPayload {

    private final String mac;

    public SmbMacParam(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
