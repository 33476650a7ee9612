package com.yf.lib.bluetooth.command.params;

/**
 * 骑行数据 reported by the watch, as it sent them.
 */
public class RidingParam extends DataParam {
}
