/*
 * Takes the SMS code and a new password for the phone number in the arguments and checks both
 * locally. It encodes the password and asks AccountManager to reset it, while the LoginNavigator
 * host shows its loading dialog. On success it returns to the login state; on failure it shows the
 * server's message.
 */
package com.yf.smart.weloopx.module.login.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.core.utils.ImageUtils;
import com.yf.smart.weloopx.module.login.PasswordValidator;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;

/** New password for the phone in the arguments, proven by the SMS code; then back to log in. */
public class ForgetPwdFragment extends BaseFragment {
    private LoginNavigator host;
    private String phoneNum;
    private EditText codeEdit;
    private EditText passwordEdit;

    public static ForgetPwdFragment newInstance(Bundle args) {
        ForgetPwdFragment fragment = new ForgetPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement LoginNavigator, or this cast throws
        // ClassCastException.
        host = (LoginNavigator) activity;
        // Missing arguments or a missing key give an empty phone number rather than null.
        phoneNum = getArguments() == null ? "" : getArguments().getString("phone_num", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forget_pwd, container, false);
        ((TextView) v.findViewById(R.id.tvPhoneNum)).setText(phoneNum);
        codeEdit = v.findViewById(R.id.etVerifyCode);
        passwordEdit = v.findViewById(R.id.etPassword);
        v.findViewById(R.id.btnSubmit).setOnClickListener(view -> submit());
        return v;
    }

    private void submit() {
        String code = codeEdit.getText().toString().trim();
        // Trimmed, so spaces around the password are dropped before the rule is checked.
        String pwd = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.check_code_not_empty);
            return;
        }
        // For example, "abc123" passes, "abcdef" fails for lack of a digit, and "ab1" is too
        // short.
        if (!PasswordValidator.isValidPassword(pwd)) {
            showToast(R.string.pwd_not_enough);
            return;
        }
        host.showLoading("");
        host.showLoginDialog();
        // The password goes out encoded by ImageUtils.encode with 32, not as typed.
        AccountManager.getInstance().resetPassword(phoneNum, ImageUtils.encode(pwd, 32), code, new RequestCallback() {
            @Override
            public void onSuccess() {
                host.hideLoading();
                showToast(R.string.pwd_reset);
                // Switches from FORGETPWD to LOGIN with no arguments, so the phone number is not
                // handed on.
                host.switchState(LoginNavigator.LoginState.FORGETPWD, LoginNavigator.LoginState.LOGIN, null);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                host.hideLoading();
                showToast(msg);
            }
        });
    }
}
