package com.yf.lib.bluetooth.command.type;

/**
 * Music remote keys sent by the watch.
 */
public enum MusicControl {
    /**
     * These constants carry no explicit value, unlike GpsAccuracy, so their order may matter.
     */
    playPause,
    next,
    previous,
    requestInfo
}
