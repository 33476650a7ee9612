package com.yf.lib.bluetooth.command.params;

/**
 * 运动汇总: the encoded summary stored on the watch.
 */
public class SportSumParam extends DataParam {
}
