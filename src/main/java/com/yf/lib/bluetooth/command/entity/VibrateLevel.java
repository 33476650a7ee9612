/*
 * Vibration strength choices, from off through weak to strong.
 */
package com.yf.lib.bluetooth.command.entity;

public enum VibrateLevel {
    off,
    weak,
    strong
}
