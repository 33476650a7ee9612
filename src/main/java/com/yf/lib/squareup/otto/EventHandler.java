package com.yf.lib.squareup.otto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One @Subscribe method on one registered object. Two handlers are equal when they wrap the same
 * method of the same object, so registering an object twice adds nothing.
 */
final class EventHandler {
    private final Object target;
    private final Method method;

    EventHandler(Object target, Method method) {
        this.target = target;
        this.method = method;
        // Lets a public method on a class outside this package's access be invoked.
        method.setAccessible(true);
    }

    void handleEvent(Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The subscriber's own exception becomes the cause; throwing stops delivery to the
            // handlers not yet called.
            throw new RuntimeException("Could not dispatch " + event + " to " + method, e.getCause());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Targets compare by identity, matching hashCode, so two equal but distinct listeners each
        // stay registered.
        return o instanceof EventHandler && ((EventHandler) o).target == target
                && ((EventHandler) o).method.equals(method);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(target) + method.hashCode();
    }
}
