/*
 * Reuses the registration code-request layout and the RandomCodeFragment base for password
 * recovery. It retitles the screen and supplies the forgotten-password code type. When a code is
 * requested, it moves to the new-password step with the arguments it was given.
 */
package com.yf.smart.weloopx.module.login.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;
import com.yf.smart.weloopx.module.login.presenter.RandomCodePresenter;

/** Code-request step of the forgotten password; then the new-password screen. */
public class ForgetPwdGetRandomCodeFragment extends RandomCodeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_getrandomcode, container, false);
        ((TextView) v.findViewById(R.id.tvCodeTitle)).setText(R.string.forget_pwd);
        initViews(v);
        // The login link leaves this step without requesting a code.
        v.findViewById(R.id.tv_click_login).setOnClickListener(
                view -> host.switchState(LoginNavigator.LoginState.FORGETPWD_GET_RANDOMCODE, LoginNavigator.LoginState.LOGIN, null));
        return v;
    }

    @Override
    void requestCode(Bundle args) {
        // Moves from this step to FORGETPWD, passing args on unchanged.
        host.switchState(LoginNavigator.LoginState.FORGETPWD_GET_RANDOMCODE, LoginNavigator.LoginState.FORGETPWD, args);
    }

    @Override
    String getCodeType() {
        return RandomCodePresenter.TYPE_FORGET_PASSWORD;
    }
}
