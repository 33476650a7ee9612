/*
 * Drives the login screen. onCreate skips straight to the main screen for a user already logged
 * in; onCreateView wires the two fields and three taps. onClick either runs login or asks the
 * LoginNavigator host to switch to registration or password recovery. login checks the input,
 * shows the host's loading dialog and sends the request through AccountManager; the callback hides
 * the dialog, then opens the main screen or shows the server's message. The host is set in
 * onAttach and every click and callback uses it afterwards.
 */
package com.yf.smart.weloopx.module.login.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.utils.ImageUtils;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;

/**
 * Log in with phone and password. The login screen comes first at every start: with a user still
 * logged in it goes straight on to the main screen.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /** The server's answer while it is being serviced; the main screen shows its message. */
    private static final int SERVER_MAINTAINING = 2020;
    /**
     * Set in onAttach; state switches and the loading dialog all go through it.
     */
    private LoginNavigator host;
    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement LoginNavigator, or this cast throws ClassCastException
        // at attach time.
        host = (LoginNavigator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view is made, so a logged-in user skips the form; the main screen then
        // gets null result and message extras.
        if (UserManager.getInstance().isLoggedIn()) {
            openMainScreen(null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        phoneEdit = v.findViewById(R.id.etPhone);
        passwordEdit = v.findViewById(R.id.etPassword);
        // Prefills the phone with the stored user name, so a returning user has to type only the
        // password.
        phoneEdit.setText(UserManager.getInstance().getUserName());
        v.findViewById(R.id.btnLogin).setOnClickListener(this);
        v.findViewById(R.id.tvRegister).setOnClickListener(this);
        v.findViewById(R.id.tvForgetPwd).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvRegister:
                // Both links leave the LOGIN state with no arguments; the target state picks the
                // SMS code page for registering or for a forgotten password.
                host.switchState(LoginNavigator.LoginState.LOGIN, LoginNavigator.LoginState.REGISTER_GET_RANDOMCODE, null);
                break;
            case R.id.tvForgetPwd:
                host.switchState(LoginNavigator.LoginState.LOGIN, LoginNavigator.LoginState.FORGETPWD_GET_RANDOMCODE, null);
                break;
        }
    }

    /** Checks the fields before any request: a valid phone, a password, a network. */
    private void login() {
        // Both fields are trimmed, so a password of only spaces becomes "" and is stopped by the
        // pwd_empty check.
        String phone = phoneEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();
        // The checks run in the order phone, password, network; the first that fails shows its
        // toast and no request is sent.
        if (!AccountManager.getInstance().isMobileValid(phone)) {
            showToast(R.string.please_input_phone);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.pwd_empty);
            return;
        }
        if (!isNetworkAvailable()) {
            showToast(R.string.net_unuse);
            return;
        }
        host.showLoading(getStringSafe(R.string.logining_to_server));
        host.showLoginDialog();
        // The request carries ImageUtils.encode(pwd, 32), not the typed password.
        AccountManager.getInstance().login(phone, ImageUtils.encode(pwd, 32), new RequestCallback() {
            @Override
            public void onSuccess() {
                host.hideLoading();
                // Success passes "0" and an empty message as the result extras.
                openMainScreen("0", "");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                host.hideLoading();
                // Only this code leads on to the main screen, with the code as text ("2020") and
                // the server's message; any other failure keeps the user here with a toast.
                if (errorCode == SERVER_MAINTAINING) {
                    openMainScreen(String.valueOf(errorCode), msg);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * loginResult, loginMsg: the log-in's result code and message, for the main screen's checks;
     * the launch's FROM (a launch from QQ Health) goes on with them.
     */
    private void openMainScreen(String loginResult, String loginMsg) {
        Activity activity = getActivity();
        // Result, message and FROM go on one intent; finishing afterwards takes the login activity
        // off the stack, so Back does not return to it.
        activity.startActivity(new Intent(activity, MainEntryActivity.class)
                .putExtra("login_result", loginResult).putExtra("login_msg", loginMsg)
                .putExtra("FROM", activity.getIntent().getStringExtra("FROM")));
        activity.finish();
    }
}
