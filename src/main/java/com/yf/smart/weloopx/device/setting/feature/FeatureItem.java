package com.yf.smart.weloopx.device.setting.feature;

/**
 * One feature of the watch: its type, whether it is on, and its value (a time range, a mode, a
 * list of alarms... as the type has it; null for a plain switch).
 */
public class FeatureItem {
    /**
     * Type and value never change after construction, so a new value needs a new item. Only the
     * enabled flag can change.
     */
    private final FeatureType type;
    private boolean enabled;
    private final Object value;

    public FeatureItem(FeatureType type, boolean enabled, Object value) {
        this.type = type;
        this.enabled = enabled;
        this.value = value;
    }

    public FeatureType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes only this item in place. Nothing is told; putFeature is the path that tells
     * listeners.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "FeatureItem{" + type + ", " + enabled + ", " + value + '}';
    }
}
