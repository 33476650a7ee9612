/*
 * Sends a firmware image to the watch by running a SendBlobTask of kind KIND_FIRMWARE_COROS, with
 * 0 as its second argument and the param's data and offset, through CommandForward.
 */
package com.yf.lib.bluetooth.task;

import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.params.FirmwareParam;
import com.yf.lib.bluetooth.device.DeviceConnection;
import com.yf.lib.bluetooth.device.task.impl.SendBlobTask;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;

/**
 * Sends a COROS firmware image from the param's offset.
 */
class FirmwareCorosTask {

    void execute(DeviceConnection connection, TaskRunner runner, CommandTask task, FirmwareParam param) {
        // withData is false, so the CommandTask completes with its result code and no DataResult.
        CommandForward.run(new SendBlobTask(SendBlobTask.KIND_FIRMWARE_COROS, 0, param.getData(), param.getOffset()),
                runner, task, false);
    }
}
