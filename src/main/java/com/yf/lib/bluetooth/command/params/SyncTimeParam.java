/*
 * Immutable payload for a time sync, holding the 12-hour flag and a millisecond timestamp.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 同步时间: 12-hour display, and the time in milliseconds (0 = now).
 */
public class SyncTimeParam implements CommandPayload {

    private final boolean hour12;
    private final long time;

    public SyncTimeParam(boolean hour12, long time) {
        this.hour12 = hour12;
        this.time = time;
    }

    public boolean isHour12() {
        return hour12;
    }

    public long getTime() {
        // A zero time is resolved when read rather than when built, so new SyncTimeParam(true, 0)
        // gives the clock at each call.
        return time == 0 ? System.currentTimeMillis() : time;
    }

    @Override
    public String toString() {
        // Logs the stored value, so a request for the current time shows time=0.
        return "SyncTimeParam{hour12=" + hour12 + ", time=" + time + '}';
    }
}
