/*
 * Defines how producer and subscriber methods are found on a listener object, each result keyed by
 * event class: one EventProducer or a set of EventHandlers per class. DEFAULT delegates both
 * lookups to AnnotatedHandlerFinder.
 */
package com.yf.lib.squareup.otto;

import java.util.Map;
import java.util.Set;

/**
 * Identifies Producer and Subscriber methods from a given source object.
 */
interface Finder {
    Finder DEFAULT = new Finder() {
        @Override
        public Map<Class<?>, EventProducer> findProducers(Object listener) {
            return AnnotatedHandlerFinder.findProducers(listener);
        }

        @Override
        public Map<Class<?>, Set<EventHandler>> findSubscribers(Object listener) {
            return AnnotatedHandlerFinder.findSubscribers(listener);
        }
    };

    Map<Class<?>, EventProducer> findProducers(Object listener);

    Map<Class<?>, Set<EventHandler>> findSubscribers(Object listener);
}
