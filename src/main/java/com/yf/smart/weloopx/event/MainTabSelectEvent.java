package com.yf.smart.weloopx.event;

/** A main screen tab was selected. */
public class MainTabSelectEvent {
    private final int mainTabPosition;

    /**
     * The position as the main screen counts it. It is not range-checked here.
     */
    public MainTabSelectEvent(int position) {
        mainTabPosition = position;
    }

    public int getMainTabPosition() {
        return mainTabPosition;
    }
}
