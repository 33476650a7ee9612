/*
 * Sends the font file from FontParam to the watch through a SendBlobTask of kind KIND_FONT. The
 * constructor only stores the runner, task and param; start runs the transfer through
 * CommandForward.
 */
package com.yf.lib.bluetooth.task;

import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.params.FontParam;
import com.yf.lib.bluetooth.device.DeviceConnection;
import com.yf.lib.bluetooth.device.task.impl.SendBlobTask;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;

/**
 * Repairs the watch's font by sending the font file again.
 */
class FontTask {

    private final TaskRunner runner;
    private final CommandTask task;
    private final FontParam param;

    FontTask(DeviceConnection connection, TaskRunner runner, CommandTask task, FontParam param) {
        this.runner = runner;
        this.task = task;
        this.param = param;
    }

    void start() {
        // Offset 0 sends the whole file from the start, where the firmware tasks resume at the
        // param's offset; the CommandTask gets no DataResult.
        CommandForward.run(new SendBlobTask(SendBlobTask.KIND_FONT, 0, param.getData(), 0), runner, task, false);
    }
}
