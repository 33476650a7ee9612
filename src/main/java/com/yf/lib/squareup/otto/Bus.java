package com.yf.lib.squareup.otto;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers each posted event to the @Subscribe methods of the registered objects that take its
 * exact class. Events may be posted from any thread; they are delivered on the main thread
 * (at once when posted there), because subscribers touch views. Registering an object twice
 * and unregistering one that is not registered are both harmless.
 */
public class Bus {
    private final Map<Class<?>, Set<EventHandler>> handlersByType = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(Object object) {
        // Each call scans the object again; the handler sets drop duplicates, so a second register
        // adds nothing.
        for (Map.Entry<Class<?>, Set<EventHandler>> entry : Finder.DEFAULT.findSubscribers(object).entrySet()) {
            Set<EventHandler> handlers = handlersByType.get(entry.getKey());
            if (handlers == null) {
                // putIfAbsent then get makes two threads registering the same type at once share
                // one set, so no handlers are lost.
                handlersByType.putIfAbsent(entry.getKey(), new CopyOnWriteArraySet<EventHandler>());
                handlers = handlersByType.get(entry.getKey());
            }
            handlers.addAll(entry.getValue());
        }
    }

    public void unregister(Object object) {
        for (Map.Entry<Class<?>, Set<EventHandler>> entry : Finder.DEFAULT.findSubscribers(object).entrySet()) {
            Set<EventHandler> handlers = handlersByType.get(entry.getKey());
            if (handlers != null) {
                handlers.removeAll(entry.getValue());
            }
        }
    }

    public void post(final Object event) {
        // On the main thread deliver at once; from any other thread queue the delivery on the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

    /** The handlers are looked up at delivery, so an object unregistered meanwhile gets nothing. */
    private void dispatch(Object event) {
        Set<EventHandler> handlers = handlersByType.get(event.getClass());
        if (handlers != null) {
            // A copy-on-write set is iterated as a snapshot, so a handler that registers or
            // unregisters during delivery doesn't disturb this loop.
            for (EventHandler handler : handlers) {
                handler.handleEvent(event);
            }
        }
    }
}
