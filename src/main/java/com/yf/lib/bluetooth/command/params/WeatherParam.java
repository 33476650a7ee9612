package com.yf.lib.bluetooth.command.params;

/**
 * 天气: the encoded weather record sent to the watch.
 */
public class WeatherParam extends DataParam {
}
