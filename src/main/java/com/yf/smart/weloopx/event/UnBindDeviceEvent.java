package com.yf.smart.weloopx.event;

/** The watch was unbound. */
public class UnBindDeviceEvent {
}
