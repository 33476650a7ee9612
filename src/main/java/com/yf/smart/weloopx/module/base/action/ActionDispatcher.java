package com.yf.smart.weloopx.module.base.action;

import com.yf.smart.weloopx.core.model.device.DeviceManager;

/** Runs one data sync with the watch at a time; a sync asked for while one runs joins it. */
public class ActionDispatcher {
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();
    private ActionTask running;

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(ActionEvent event) {
        start(event, null);
    }

    /**
     * The sync now running for the event (listener added), or null: an automatic sync waits while a
     * firmware transfer is incomplete.
     */
    public ActionTask start(ActionEvent event, SyncListener listener) {
        if (event.isAutoSync() && DeviceManager.getInstance().isUpgradeIncomplete()) {
            return null;
        }
        if (running != null) {
            // A null listener is dropped by addListener, so the caller only joins the running
            // sync.
            running.addListener(listener);
            return running;
        }
        // running is set before run(). A task that finishes inside run() (sync and upload both
        // off) then clears itself through finished(). If the order were reversed, running would
        // keep pointing at a finished task and every later sync would join it.
        ActionTask task = running = new ActionTask(event);
        task.addListener(listener);
        task.run();
        return task;
    }

    void finished(ActionTask task) {
        // Only the registered task clears the slot, so a stale task finishing can't drop a newer
        // one.
        if (running == task) {
            running = null;
        }
    }
}
