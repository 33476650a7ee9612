package com.yf.lib.bus;

import com.yf.lib.squareup.otto.Bus;

/**
 * The app's one event bus. com.yf.lib.event.EventBus,
 * EventCenter and EventDispatcher are the same bus under the names other files use.
 */
public class EventBus {
    /**
     * The alias subclasses inherit getInstance, so all of them return this one Bus.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
