package com.yf.smart.weloopx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yf.smart.weloopx.app.entry.main.MainEntryPresenter;
import com.yf.smart.weloopx.core.model.FirmwareManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes the screens a test left open: a main screen otherwise keeps its presenter listening on the
 * app's managers into the next test. Its firmware check (a thread that waits 1.5 s) ends first, and
 * the firmware it found is forgotten.
 */
public class OpenScreens extends ExternalResource implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> open = new ArrayList<>();

    @Override
    protected void before() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    protected void after() {
        // Runs first, so the check thread cannot set a firmware after it is cleared below.
        awaitFirmwareCheck();
        // Iterates over a copy, because performDestroy calls onActivityDestroyed, which removes
        // from open while this loop runs.
        for (Activity activity : new ArrayList<>(open)) {
            ReflectionHelpers.callInstanceMethod(activity, "performDestroy");
        }
        ReflectionHelpers.setField(FirmwareManager.getInstance(), "firmware", null);
        DeviceManager.getInstance().setUpgradeAvailable(false);
    }

    /** Waits for the main screen's firmware check thread to end. */
    public static void awaitFirmwareCheck() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The prefix match also catches the presenter's nested and anonymous classes, whose
            // names start with its own.
            if (thread.getClass().getName().startsWith(MainEntryPresenter.class.getName())) {
                try {
                    // Waits at most 5 s per thread, then goes on whether or not the thread has
                    // ended.
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
        open.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        open.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }
}
