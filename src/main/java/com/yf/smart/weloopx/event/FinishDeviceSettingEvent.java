package com.yf.smart.weloopx.event;

/** The device settings screen is done and closes. */
public class FinishDeviceSettingEvent {
}
