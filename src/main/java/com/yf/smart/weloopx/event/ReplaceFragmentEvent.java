package com.yf.smart.weloopx.event;

/** Opens the scan screen for a device type's name, or goes back when the name is empty. */
public class ReplaceFragmentEvent {
    private final String model;

    /**
     * Not checked for null. Only the empty name has its own meaning.
     */
    public ReplaceFragmentEvent(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }
}
