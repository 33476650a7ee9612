package com.yf.lib.bluetooth.command;

/**
 * 保存结果参数数据
 */
public interface CommandResult {

}
