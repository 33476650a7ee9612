package com.yf.lib.bluetooth.command.entity;

/**
 * Flash setting that comes with a camera remote operation.
 */
public enum PairValue {
    flashOff,
    flashOn,
    flashAuto
}
