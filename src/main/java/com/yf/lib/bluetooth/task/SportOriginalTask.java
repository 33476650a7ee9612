package com.yf.lib.bluetooth.task;

import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.device.DeviceConnection;
import com.yf.lib.bluetooth.device.task.impl.ReadBlobTask;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;

/**
 * Reads the sport records the watch holds, as a DataResult.
 */
class SportOriginalTask {

    void execute(DeviceConnection connection, TaskRunner runner, CommandTask task) {
        // true: the bytes read come back in the DataResult.
        CommandForward.run(new ReadBlobTask(ReadBlobTask.KIND_SPORT), runner, task, true);
    }
}
