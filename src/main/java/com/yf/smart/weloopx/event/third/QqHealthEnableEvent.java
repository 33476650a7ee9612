package com.yf.smart.weloopx.event.third;

/** QQ Health sync was switched on or off. */
public class QqHealthEnableEvent {
}
