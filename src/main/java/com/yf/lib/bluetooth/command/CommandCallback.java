/*
 * Lifecycle hooks for a command: start, progress as an offset out of a total, then completion with
 * its code and result.
 */
package com.yf.lib.bluetooth.command;

/**
 * 蓝牙任务回调函数
 */

public interface CommandCallback {

    void onStart();

    void onProgress(long offset, long total);

    void onComplete(TaskResultCode stopCode, CommandResult result);

}
