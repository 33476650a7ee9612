package com.yf.smart.weloopx.event;

/** A main screen tab was selected. */
public class MainTabSelectEvent {
    private final int mMainTabPositoin;

    public MainTabSelectEvent(int position) {
        mMainTabPositoin = position;
    }

    public int getmMainTabPositoin() {
        return mMainTabPositoin;
    }
}
