package com.yf.lib.bluetooth.command;

/**
 * 指令参数: every payload a Command carries.
 */
public interface CommandPayload {
}
