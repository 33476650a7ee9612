package com.yf.lib.bluetooth.task;

import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.result.DataResult;
import com.yf.lib.bluetooth.device.task.impl.DeviceTask;
import com.yf.lib.bluetooth.device.task.impl.StopCode;
import com.yf.lib.bluetooth.device.task.impl.TaskCallback;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;

/**
 * Runs a file task for a CommandTask: the command can cancel it, gets its progress, and ends with
 * the code of the same name (else errorUnknown) and, for reads, the bytes as a DataResult.
 */
class CommandForward implements TaskCallback {

    private final CommandTask task;
    private final boolean withData;

    private CommandForward(CommandTask task, boolean withData) {
        this.task = task;
        this.withData = withData;
    }

    static void run(DeviceTask deviceTask, TaskRunner runner, CommandTask task, boolean withData) {
        // The device task becomes the command's listener.
        task.setListener(deviceTask);
        deviceTask.runOn(runner).callback(new CommandForward(task, withData)).start();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long now, long max) {
        task.onProgress(now, max);
    }

    @Override
    public void onStop(StopCode code, Object data) {
        TaskResultCode result;
        try {
            // A StopCode with no TaskResultCode of the same name becomes errorUnknown.
            result = TaskResultCode.valueOf(code.name());
        } catch (IllegalArgumentException e) {
            result = TaskResultCode.errorUnknown;
        }
        // data must be null or a byte array here.
        byte[] bytes = (byte[]) data;
        // Null data gives length 0.
        task.onComplete(result, withData ? new DataResult(result, bytes, bytes == null ? 0 : bytes.length) : null);
    }
}
