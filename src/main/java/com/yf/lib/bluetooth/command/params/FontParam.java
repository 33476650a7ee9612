package com.yf.lib.bluetooth.command.params;

/**
 * 字库: the font file sent to the watch.
 */
public class FontParam extends DataParam {
}
