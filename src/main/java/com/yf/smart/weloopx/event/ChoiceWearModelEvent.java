package com.yf.smart.weloopx.event;

import com.yf.lib.bluetooth.command.entity.WearMode;

/** The wear mode (hand) picked in WearModelDialog. */
public class ChoiceWearModelEvent {
    private final WearMode wearMode;

    /**
     * The mode is fixed when the event is made and is not checked here.
     */
    public ChoiceWearModelEvent(WearMode wearMode) {
        this.wearMode = wearMode;
    }

    public WearMode getWearMode() {
        return wearMode;
    }
}
