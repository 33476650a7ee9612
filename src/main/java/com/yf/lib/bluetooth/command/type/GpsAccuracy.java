package com.yf.lib.bluetooth.command.type;

/**
 * GPS accuracy as sent to the watch in a riding answer.
 */
public enum GpsAccuracy {
    kGPSAccuracyNo(0),
    kGPSAccuracyLow(1),
    kGPSAccuracyMedium(2),
    kGPSAccuracyHigh(3);

    /**
     * Each constant carries its value, so reordering the enum does not change what is sent.
     */
    public final int value;

    GpsAccuracy(int value) {
        this.value = value;
    }
}
