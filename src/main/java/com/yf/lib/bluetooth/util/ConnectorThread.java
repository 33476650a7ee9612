package com.yf.lib.bluetooth.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A handler on a thread of its own.
 */
public class ConnectorThread extends Handler {

    private final HandlerThread thread;

    private ConnectorThread(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static ConnectorThread create(String name) {
        HandlerThread thread = new HandlerThread(name);
        // Started before the handler is built: getLooper waits for a started thread's looper but
        // gives null for an unstarted one.
        thread.start();
        return new ConnectorThread(thread);
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    /**
     * Ends the thread once the messages already due have run.
     */
    public void quit() {
        thread.quitSafely();
    }
}
