package com.yf.smart.weloopx.event;

/** The located weather city changed. */
public class LocationCityEvent {
}
