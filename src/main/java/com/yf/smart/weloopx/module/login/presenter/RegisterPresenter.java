package com.yf.smart.weloopx.module.login.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;

/** Registers the account with the server; the new user is then logged in. */
public class RegisterPresenter {
    private RegisterView view;

    public RegisterPresenter(Activity activity, RegisterView view) {
        this.view = view;
    }

    /** args: the register screen's arguments, may be null; the account built from them carries all. */
    public void init(Bundle args) {
    }

    public void register(UserAccountEntity account) {
        // Answers after release are dropped; a failure gives the view only the message, not the
        // error code.
        AccountManager.getInstance().register(account, new RequestCallback() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.onRegisterSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (view != null) {
                    view.onRegisterFailed(msg);
                }
            }
        });
    }

    /** Stops reporting to the view; may be called more than once. */
    public void release() {
        view = null;
    }
}
