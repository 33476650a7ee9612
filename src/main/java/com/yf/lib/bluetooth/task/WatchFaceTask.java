/*
 * Installs a watch face through a SendBlobTask of kind KIND_WATCH_FACE. The constructor only
 * stores the runner, task and param; start passes the param's value and data and runs the transfer
 * through CommandForward.
 */
package com.yf.lib.bluetooth.task;

import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.params.IntParam;
import com.yf.lib.bluetooth.device.DeviceConnection;
import com.yf.lib.bluetooth.device.task.impl.SendBlobTask;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;

/**
 * Installs a watch face: the param's value is its id, its data the face file.
 */
class WatchFaceTask {

    private final TaskRunner runner;
    private final CommandTask task;
    private final IntParam param;

    WatchFaceTask(DeviceConnection connection, TaskRunner runner, CommandTask task, IntParam param) {
        this.runner = runner;
        this.task = task;
        this.param = param;
    }

    void start() {
        // The param's value goes in as the second argument, where the firmware and font tasks pass
        // 0; offset 0 sends the whole file, and the CommandTask gets no DataResult.
        CommandForward.run(new SendBlobTask(SendBlobTask.KIND_WATCH_FACE, param.getValue(), param.getData(), 0),
                runner, task, false);
    }
}
