package com.yf.lib.bluetooth.util;

import android.os.SystemClock;

import com.yf.lib.log.Logger;

/**
 * Counts the connections of this process and logs how long after the previous each one came.
 */
public class ConnectionTracker {

    private static final ConnectionTracker instance = new ConnectionTracker();
    private int count;
    private long lastConnectedAt;

    public static ConnectionTracker getInstance() {
        return instance;
    }

    public synchronized void onConnected() {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so gaps
        // stay right.
        long now = SystemClock.elapsedRealtime();
        count++;
        // lastConnectedAt is 0 only before the first connection, which therefore shows no gap;
        // gaps are whole seconds, e.g. 2500 ms gives 2 s.
        Logger.info("ConnectionTracker", "connection " + count
                + (lastConnectedAt == 0 ? "" : ", " + (now - lastConnectedAt) / 1000 + " s after the previous"));
        lastConnectedAt = now;
    }
}
