package com.yf.lib.bluetooth.command;

/**
 * The device task that carries out a CommandTask, seen from the command side.
 */
public interface TaskController {

    boolean isActive();

    void cancel();
}
