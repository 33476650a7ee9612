/*
 * Callback for string-typed events with free-form arguments, registered through
 * BroadcastProxy.addObserver.
 */
package com.yf.gattlib.broadcast;

public interface EventListener {
    void onEvent(String eventType, Object... args);
}
