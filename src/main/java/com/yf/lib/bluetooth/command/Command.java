/*
 * Describes one device command as a type, an optional payload and a caller callback, plus a result
 * slot that is filled after it runs. CommandTask wraps it for execution. submitTo builds that
 * wrapper and hands it, with a device tag, to the DeviceRegistry singleton. It returns the task so
 * the caller can cancel it or check it.
 */
package com.yf.lib.bluetooth.command;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.device.DeviceRegistry;

/**
 * 蓝牙指令
 */

public class Command {

    /**
     * Shared do-nothing callback returned when none was given, so tasks can invoke callbacks
     * without null checks.
     */
    private static final CommandCallbackAdapter emptyCallback = new CommandCallbackAdapter() {
        @Override
        public void onComplete(TaskResultCode code, CommandResult result) {
        }
    };

    private final CommandType type;
    private CommandCallback callback;
    private CommandResult result;
    private final CommandPayload param;

    public Command(CommandType type, CommandPayload param, CommandCallback callback) {
        this.type = type;
        this.param = param;
        this.callback = callback;
    }

    //转化为任务
    public CommandTask toTask() {
        return new CommandTask(this);
    }

    //转化为任务，并提交
    public CommandTask submitTo(Object deviceTag) {
        // Every call wraps the same command in a new task, so submitting twice queues two tasks
        // that share one callback.
        final CommandTask task = new CommandTask(this);
        DeviceRegistry.getInstance().submit(deviceTag, task);
        return task;
    }


    @Nullable
    public CommandResult getResult() {
        return result;
    }

    /**
     * Returns this so a result can be set and the command passed on in one expression.
     */
    public Command setResult(CommandResult result) {
        this.result = result;
        return this;
    }

    @NonNull
    public CommandType getType() {
        return type;
    }

    @Nullable
    public CommandPayload getParam() {
        return param;
    }

    @NonNull
    public CommandCallback getCallback() {
        return callback == null ? emptyCallback : callback;
    }

    @Override
    public String toString() {
        return "{YfBtCmd:" + type + "}";
    }
}
