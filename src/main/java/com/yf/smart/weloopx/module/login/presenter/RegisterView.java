/*
 * Receives the outcome of a registration request from RegisterPresenter.
 */
package com.yf.smart.weloopx.module.login.presenter;

public interface RegisterView {
    void onRegisterSuccess();

    void onRegisterFailed(String message);
}
