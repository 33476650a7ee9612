package com.yf.smart.weloopx.event;

/** Asks for the phone's location; the type tells which request it is. */
public class RequestLocationEvent {
    private final int type;

    /**
     * The request kind is fixed when the event is made.
     */
    public RequestLocationEvent(int type) {
        this.type = type;
    }
}
