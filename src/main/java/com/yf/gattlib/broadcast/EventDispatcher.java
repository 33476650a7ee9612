package com.yf.gattlib.broadcast;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The observers of one event type in BroadcastProxy. Each observer is held once; dispatch runs on
 * the caller's thread and tolerates observers added or removed meanwhile.
 */
class EventDispatcher {
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    void registerObserver(EventListener listener) {
        // Adding an observer already held changes nothing, so each observer gets an event once.
        listeners.add(listener);
    }

    void unregisterObserver(EventListener listener) {
        listeners.remove(listener);
    }

    void dispatch(String eventType, Object[] args) {
        // This runs over a snapshot: an observer removed meanwhile still gets this event, and one
        // added meanwhile waits for the next. An exception from one observer stops the rest.
        for (EventListener listener : listeners) {
            listener.onEvent(eventType, args);
        }
    }
}
