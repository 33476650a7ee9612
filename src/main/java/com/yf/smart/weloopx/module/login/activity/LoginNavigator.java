package com.yf.smart.weloopx.module.login.activity;

import android.os.Bundle;

/** The login screen's host: switches between its sub-screens and shows the loading dialog. */
public interface LoginNavigator {

    enum LoginState {
        LOGIN, REGISTER, REGISTER_GET_RANDOMCODE, FORGETPWD, FORGETPWD_GET_RANDOMCODE
    }

    /**
     * from is the current sub-screen and to the next; args go to the next one and may be null.
     */
    void switchState(LoginState from, LoginState to, Bundle args);

    /** Makes the loading dialog with the text; showLoginDialog shows it. */
    void showLoading(String text);

    void showLoginDialog();

    void hideLoading();
}
