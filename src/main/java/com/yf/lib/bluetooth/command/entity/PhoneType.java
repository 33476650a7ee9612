/*
 * The phone platform, with two constants; android comes first, so its ordinal is 0.
 */
package com.yf.lib.bluetooth.command.entity;

public enum PhoneType {
    android,
    ios
}
