package com.yf.lib.squareup.otto;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds the @Subscribe methods of an object, inherited public ones included (subscribers are
 * declared in base fragments).
 */
final class AnnotatedHandlerFinder {

    private AnnotatedHandlerFinder() {
    }

    /** The producers of the listener: none, as this fork has no producer annotation. */
    static Map<Class<?>, EventProducer> findProducers(Object listener) {
        return Collections.emptyMap();
    }

    /** The listener's subscribers by the one event type each method takes. */
    static Map<Class<?>, Set<EventHandler>> findSubscribers(Object listener) {
        Map<Class<?>, Set<EventHandler>> found = new HashMap<>();
        // getMethods returns public methods only, declared and inherited, so a non-public
        // @Subscribe method is never found.
        for (Method method : listener.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // An annotated method must take exactly one parameter; any other is skipped without
            // error.
            if (!method.isAnnotationPresent(Subscribe.class) || types.length != 1) {
                continue;
            }
            // Grouped by the parameter's own class, the key that dispatch later looks up.
            Set<EventHandler> handlers = found.get(types[0]);
            if (handlers == null) {
                handlers = new HashSet<>();
                found.put(types[0], handlers);
            }
            handlers.add(new EventHandler(listener, method));
        }
        return found;
    }
}
