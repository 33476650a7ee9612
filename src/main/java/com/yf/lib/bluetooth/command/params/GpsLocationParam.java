package com.yf.lib.bluetooth.command.params;

/**
 * GPS位置: the encoded location sent to the watch.
 */
public class GpsLocationParam extends DataParam {
}
