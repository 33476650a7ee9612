package com.yf.lib.bluetooth.device.task.impl;

/**
 * Events of one device task: a start, any progress, then exactly one stop.
 */
public interface TaskCallback {

    void onStart();

    void onProgress(long now, long max);

    /**
     * data depends on the task; TaskRunner's own failures pass null.
     */
    void onStop(StopCode code, Object data);
}
