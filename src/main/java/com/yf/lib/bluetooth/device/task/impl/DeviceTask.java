/*
 * Base for work queued on a TaskRunner. start hands the task to the runner, which calls started to
 * set it active, notify onStart and run the first request. Answers arrive in onAnswer, and finish
 * asks the runner to stop the task; the runner then calls stopped to clear the flag, log and
 * report onStop. Subclasses implement run and override onAnswer for multi-step exchanges.
 */
package com.yf.lib.bluetooth.device.task.impl;

import com.yf.lib.bluetooth.command.TaskController;
import com.yf.lib.log.Logger;

/**
 * A unit of work on a TaskRunner: run() sends the first request, onAnswer gets the payload of
 * each answer; finish ends the task and reports to the callback once.
 */
public abstract class DeviceTask implements TaskController {

    /**
     * This must be set through runOn before start, cancel, request or finish are called, since
     * each of them goes through it.
     */
    TaskRunner runner;
    private TaskCallback callback;
    private String tag = getClass().getSimpleName();
    private boolean active;

    public DeviceTask runOn(TaskRunner runner) {
        this.runner = runner;
        return this;
    }

    public DeviceTask callback(TaskCallback callback) {
        this.callback = callback;
        return this;
    }

    public DeviceTask tag(String tag) {
        this.tag = tag;
        return this;
    }

    public void start() {
        runner.enqueue(this);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void cancel() {
        runner.cancel(this);
    }

    protected abstract void run();

    protected void onAnswer(byte[] payload) {
        // By default the first answer ends the task, with the raw payload as the result.
        finish(StopCode.success, payload);
    }

    protected final void request(byte... frame) {
        runner.send(frame, true);
    }

    protected final void progress(long now, long max) {
        if (callback != null) {
            callback.onProgress(now, max);
        }
    }

    protected final void finish(StopCode code, Object data) {
        runner.stop(this, code, data);
    }

    final void started() {
        active = true;
        if (callback != null) {
            callback.onStart();
        }
        run();
    }

    final void stopped(StopCode code, Object data) {
        active = false;
        Logger.debug("DeviceTask", tag + " stopped: " + code);
        if (callback != null) {
            callback.onStop(code, data);
        }
    }
}
