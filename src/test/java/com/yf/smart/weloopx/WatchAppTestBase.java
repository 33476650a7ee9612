package com.yf.smart.weloopx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yf.lib.bluetooth.scan.DeviceScanner;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A logged-in user with the stand-in watch bound and connected (protocol installed). */
public abstract class WatchAppTestBase extends AppTestBase {
    protected final StandInWatch watch = new StandInWatch("AA:BB:CC:DD:EE:02", "WeLoop W2");

    @Before
    public void connectWatch() {
        signUp();
        prepareWatch();
        watch.start();
        DeviceManager.getInstance().connect(watch.address, watch.name);
        settle();
    }

    /** Sets the watch up before it connects. */
    protected void prepareWatch() {
    }

    @After
    public void forgetWatch() {
        DeviceManager.getInstance().unbind();
        DeviceScanner.getInstance().forceStopScan();
        later(1000);
        ReflectionHelpers.setField(DeviceScanner.getInstance(), "leScanner", null);
    }

    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }
}
