/*
 * Phone-number screen for registration, built on RandomCodeFragment. It inflates its own layout,
 * lets the base class set up the views and handle clicks, and adds a link back to login. It
 * supplies TYPE_REGISTER as the code type and, when requestCode is called, switches to REGISTER
 * with the given arguments.
 */
package com.yf.smart.weloopx.module.login.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;
import com.yf.smart.weloopx.module.login.presenter.RandomCodePresenter;

public class RegisterGetRandomCodeFragment extends RandomCodeFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_getrandomcode, container, false);
        initViews(v);
        v.findViewById(R.id.tv_click_login).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first; only the login link is handled here.
        super.onClick(v);
        if (v.getId() == R.id.tv_click_login) {
            ((LoginNavigator) getActivity()).switchState(LoginNavigator.LoginState.REGISTER_GET_RANDOMCODE,
                    LoginNavigator.LoginState.LOGIN, null);
        }
    }

    /**
     * args is passed unchanged through switchState to RegisterFragment.newInstance.
     */
    @Override
    void requestCode(Bundle args) {
        host.switchState(LoginNavigator.LoginState.FORGETPWD_GET_RANDOMCODE,
                LoginNavigator.LoginState.REGISTER, args);
    }

    @Override
    String getCodeType() {
        return RandomCodePresenter.TYPE_REGISTER;
    }
}
