package com.yf.smart.weloopx.event;

/** The watch stopped its find-phone alert. */
public class ExitFindPhoneEvent {
}
