package com.yf.lib.bluetooth.command.type;

/**
 * Phone location state as sent to the watch in a riding answer.
 */
public enum LocationStatus {
    locating(0),
    located(1),
    locatingEnd(2);

    /**
     * Each constant carries its value, so reordering the enum does not change what is sent.
     */
    public final int value;

    LocationStatus(int value) {
        this.value = value;
    }
}
