package com.yf.smart.weloopx;

import com.yf.smart.weloopx.module.device.WatchTestBase;

import org.junit.Before;

/** A logged-in user with the stand-in watch bound and connected (protocol installed). */
public abstract class WatchAppTestBase extends WatchTestBase {

    /**
     * Order matters: the user exists before the watch is set up, and answers set in prepareWatch()
     * are in place before connect(), so the first exchange already uses them.
     */
    @Before
    public void connectWatch() {
        signUp();
        prepareWatch();
        connect();
    }

    /** Sets the watch up before it connects. */
    protected void prepareWatch() {
    }
}
