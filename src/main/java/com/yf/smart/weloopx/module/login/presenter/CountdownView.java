package com.yf.smart.weloopx.module.login.presenter;

/** Shows the seconds left until a new SMS code may be asked for. */
public interface CountdownView {
    /** secondsLeft 0: a new code may be asked for. */
    void updateResendCountdown(int secondsLeft);
}
