package com.yf.smart.weloopx.event.third;

/** The WeChat sport binding changed. */
public class WeChatBindEvent {
    private final boolean bound;

    public WeChatBindEvent(boolean bound) {
        // True when bound, false when unbound. It is fixed once the event is made.
        this.bound = bound;
    }
}
