package com.yf.lib.bluetooth.command.params;

/**
 * 音乐信息: the encoded now-playing record sent to the watch.
 */
public class MusicInfoParam extends DataParam {
}
