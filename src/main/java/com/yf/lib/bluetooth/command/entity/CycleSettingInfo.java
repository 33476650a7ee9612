package com.yf.lib.bluetooth.command.entity;

/**
 * Device-side settings group; no part of it is read or set by the app yet.
 */
public class CycleSettingInfo {
}
