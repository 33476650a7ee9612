package com.yf.smart.weloopx.event;

/** Weather sync to the watch was switched on or off. */
public class SyncWeatherSwitchEvent {
    private final boolean enabled;

    /**
     * True when switched on, false when off. It is fixed once the event is made.
     */
    public SyncWeatherSwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
