package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * Ids of the watch faces installed on the watch.
 */
public class WatchFaceListResult implements CommandResult {

    private final int[] watchFaces;

    /**
     * The array is kept, not copied; an empty one lists no faces.
     */
    public WatchFaceListResult(int[] watchFaces) {
        this.watchFaces = watchFaces;
    }

    public int[] getWatchFaces() {
        return watchFaces;
    }
}
