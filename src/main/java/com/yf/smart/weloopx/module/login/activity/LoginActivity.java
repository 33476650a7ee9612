/*
 * Hosts the login flow as one activity that swaps login, registration and password-recovery
 * fragments in a single container, acting as their LoginNavigator. Fragments call switchState to
 * move between screens, and showLoading, showLoginDialog and hideLoading to drive a shared loading
 * dialog. currentState records the screen on display. The back key and the back button use
 * nextState to step back from a code-entry screen to its phone-number screen, and from there to
 * login. Rapid taps on the logo or the third-party login label open hidden actions.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.ui.UiUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.config.AppConfigManager;
import com.yf.smart.weloopx.app.config.ViewEffect;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.base.service.AppService;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.module.device.activity.UploadLogActivity;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.module.login.register.ForgetPwdFragment;
import com.yf.smart.weloopx.module.login.register.ForgetPwdGetRandomCodeFragment;
import com.yf.smart.weloopx.module.login.register.LoginFragment;
import com.yf.smart.weloopx.module.login.register.RegisterFragment;
import com.yf.smart.weloopx.module.login.register.RegisterGetRandomCodeFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener, LoginNavigator {

    private static String TAG = "LoginActivity";

    @ViewInject(R.id.iv_logo)
    ImageView logoImage;

    @ViewInject(R.id.tv_third_login)
    TextView thirdLoginText;

    @ViewInject(R.id.login_by_we_chat)
    ImageView wechatLoginButton;

    @ViewInject(R.id.login_by_qq)
    ImageView qqLoginButton;

    @ViewInject(R.id.third_login_layout)
    View thirdLoginLayout;

    @ViewInject(R.id.ivBack)
    ImageView backButton;

    private AccountManager accountManager;
    /**
     * Null until onCreate switches to LOGIN; after that it is always the last state passed to
     * switchState.
     */
    private LoginState currentState = null;
    /**
     * Shared by onLogoTapped and onThirdLoginTapped, so quick taps on either view add to the same
     * run.
     */
    private long lastTapTime;
    private int tapCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Binds the @ViewInject fields. It must run after setContentView and before initListeners,
        // which uses them.
        x.view().inject(this);
        UiUtils.apply(LoginActivity.this);
        initListeners();

        initLoadingDialog(getString(R.string.logining_to_server));
        AppService.start();

        AppManager.getInstance().addActivity(this);
        // Starts on the login screen with no previous state.
        switchState(null, LoginState.LOGIN, null);
    }

    @Override
    public void onDialogResult(String tag, boolean ok) {
    }

    /**
     * Builds a fresh fragment for the target state; any state not matched falls back to
     * LoginFragment, and only FORGETPWD and REGISTER receive args. It then sets the shared chrome:
     * the third-party login row is hidden on the two password-recovery screens, and the back
     * button is hidden only on LOGIN. The fragment replaces whatever is in rlContainer with no
     * back stack, so back navigation relies on currentState.
     */
    @Override
    public void switchState(LoginState from, LoginState to, Bundle args) {
        BaseFragment fragment;
        if (to == LoginState.FORGETPWD) {
            fragment = ForgetPwdFragment.newInstance(args);
        } else if (to == LoginState.REGISTER) {
            fragment = RegisterFragment.newInstance(args);
        } else if (to == LoginState.REGISTER_GET_RANDOMCODE) {
            fragment = new RegisterGetRandomCodeFragment();
        } else if (to == LoginState.FORGETPWD_GET_RANDOMCODE) {

            fragment = new ForgetPwdGetRandomCodeFragment();
        } else {
            fragment = new LoginFragment();
        }

        if (to == LoginState.FORGETPWD_GET_RANDOMCODE || to == LoginState.FORGETPWD) {
            thirdLoginLayout.setVisibility(View.GONE);
        } else {
            thirdLoginLayout.setVisibility(View.VISIBLE);
        }
        if (to == LoginState.LOGIN) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.rlContainer, fragment);
        ft.commit();

        currentState = to;
    }

    /**
     * Maps a screen to the one that back navigation returns to: FORGETPWD goes to
     * FORGETPWD_GET_RANDOMCODE, REGISTER goes to REGISTER_GET_RANDOMCODE, and every other state,
     * including the two code-request screens, goes to LOGIN.
     */
    private LoginState nextState(LoginState state) {
        if (LoginState.FORGETPWD == state) {
            return LoginState.FORGETPWD_GET_RANDOMCODE;
        }
        if (LoginState.REGISTER == state) {
            return LoginState.REGISTER_GET_RANDOMCODE;
        }
        return LoginState.LOGIN;
    }

    /**
     * Only rebuilds the loading dialog with the given text; showLoginDialog must be called
     * afterwards to put it on screen.
     */
    @Override
    public void showLoading(String text) {
        initLoadingDialog(text);
    }

    @Override
    public void showLoginDialog() {
        DialogHelper.show(loadingDialog, getFragmentManager(), TAG);
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On any screen but login, back steps to nextState instead of leaving, and returns false
        // without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentState != LoginState.LOGIN) {
            switchState(currentState, nextState(currentState), null);
            return false;
        }
        // On the login screen the first back-key press finishes the activity; held-key repeats
        // fall through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing the activity.
        moveTaskToBack(true);
    }

    /**
     * 设置监听事件
     */
    public void initListeners() {
        AppConfigManager.getInstance().applyEffect(ViewEffect.activity_login_new, 0, findViewById(R.id.activity_login_new));
        wechatLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        thirdLoginText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        logoImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                switchState(currentState, nextState(currentState), null);
                break;

            case R.id.iv_logo:
                onLogoTapped();
                break;
            case R.id.login_by_qq:
                showToast(R.string.coming_soon);
                break;
            case R.id.login_by_we_chat:
                showToast(R.string.coming_soon);
                break;
            case R.id.tv_third_login:
                onThirdLoginTapped();
                break;
        }
    }

    private void onLogoTapped() {
        // Nine taps, each within 500 ms of the one before, open UploadLogActivity. The first tap
        // sets the count to 1 and the ninth makes it 9, which passes the check above 8 and resets
        // it to 0.
        if (System.currentTimeMillis() - lastTapTime < 500) {
            tapCount++;
            if (tapCount > 8) {
                tapCount = 0;
                startActivity(new Intent(this, UploadLogActivity.class));
            }
        } else {
            tapCount = 1;
        }
        lastTapTime = System.currentTimeMillis();
    }


    private void onThirdLoginTapped() {
        // Same nine-tap rule as onLogoTapped, but the reward applies the on_show_spinner view
        // effect to the login root view.
        if (System.currentTimeMillis() - lastTapTime < 500) {
            tapCount++;
            if (tapCount > 8) {
                tapCount = 0;
                AppConfigManager.getInstance().applyEffect(ViewEffect.on_show_spinner, 0, findViewById(R.id.activity_login_new));
            }
        } else {
            tapCount = 1;
        }
        lastTapTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // accountManager is released only if it was set.
        if (accountManager != null) {
            accountManager.release();
        }
        super.onDestroy();
    }



}
