package com.yf.smart.weloopx.module.sport.presenter;

/** Opens the screens reached from the sport tab. */
public interface SportNavigator {
    void openSportRecord(int mode);
}
