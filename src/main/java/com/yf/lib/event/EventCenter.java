package com.yf.lib.event;

/** The app's one bus (com.yf.lib.bus.EventBus) under this name. */
public class EventCenter extends com.yf.lib.bus.EventBus {
}
