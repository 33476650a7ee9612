/*
 * Immutable payload naming the watch that started a find-phone request, by its display name and
 * its Bluetooth address, both kept as given.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 找手机: the watch that asks.
 */
public class FindPhoneParam implements CommandPayload {

    private final String name;
    private final String address;

    public FindPhoneParam(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
