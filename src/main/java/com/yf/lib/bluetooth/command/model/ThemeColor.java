package com.yf.lib.bluetooth.command.model;

/**
 * 主题颜色 of the watch screen.
 */
public enum ThemeColor {
    /**
     * The only color, and the one DeviceConfigParam starts with.
     */
    defaultColor
}
