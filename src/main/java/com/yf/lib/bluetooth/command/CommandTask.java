/*
 * Runs a command once by forwarding start, progress and completion to the command's callback, then
 * dropping the command. After that, callbacks fall to a logging callback and getCommand returns a
 * placeholder with no type. An attached TaskController decides whether the task counts as active
 * and handles cancellation; without one, cancel ends the task directly.
 */
package com.yf.lib.bluetooth.command;

import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;

/**
 * <pre>
 *     一次性任务（just-run-once），完成后即释放指令。
 * </pre>
 */

public class CommandTask implements CommandCallback {

    private static final CommandCallbackAdapter loggingCallback = new CommandCallbackAdapter() {
        @Override
        public void onComplete(TaskResultCode code, CommandResult result) {
            Logger.i("YfBtTask", "Error, shouldn't step into here, stopCode: " + code + ", result: " + result);
        }
    };

    /**
     * Placeholder returned once the command is released; its type, payload and callback are all
     * null.
     */
    private static final Command emptyCommand = new Command(null, null, null);

    private Command command;
    private TaskController listener;

    public CommandTask(@NonNull Command command) {
        this.command = command;
    }

    public void setListener(TaskController listener) {
        this.listener = listener;
    }

    public Command getCommand() {
        if (command == null) {
            Logger.i("YfBtTask", "Error, shouldn't step into here,  yfBtRequest is null");
            return emptyCommand;
        } else {
            return command;
        }
    }

    public boolean isActive() {
        return listener != null && listener.isActive();
    }

    @NonNull
    private CommandCallback getActiveCallback() {
        return command == null ? loggingCallback : command.getCallback();
    }

    @Override
    public void onStart() {
        getActiveCallback().onStart();
    }

    @Override
    public void onProgress(long offset, long total) {
        getActiveCallback().onProgress(offset, total);
    }

    @Override
    public void onComplete(TaskResultCode stopCode, CommandResult result) {
        getActiveCallback().onComplete(stopCode, result);
        // Cleared only after the callback returns; if the callback throws, the command stays set
        // and a later completion reaches it again.
        command = null;
    }

    //任务执行外部强制结束.
    public void finish(TaskResultCode stopCode) {
        onComplete(stopCode, null);
    }

    //取消任务: the controller, if any, stops the device task, which then ends this with errorCancel.
    public void cancel() {
        if (listener != null) {
            listener.cancel();
        } else {
            // With no controller attached, the task completes at once with errorCancel and a null
            // result.
            finish(TaskResultCode.errorCancel);
        }
    }

}
