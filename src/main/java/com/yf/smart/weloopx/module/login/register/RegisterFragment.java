/*
 * Final registration step: the user enters the verification code and a password for the phone
 * number from the fragment arguments, and RegisterPresenter submits the account. Input checks run
 * in order before anything is sent. The host LoginNavigator shows the loading dialog while the
 * request is out and hides it on either callback. RandomCodePresenter drives the resend countdown
 * through updateResendCountdown. Resending does not request a code here but returns to the
 * code-request screen. Leaving for login or resend releases the presenter, as does onDestroy.
 */
package com.yf.smart.weloopx.module.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.util.ErrorMessageUtil;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.utils.ImageUtils;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.login.PasswordValidator;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.login.presenter.CountdownView;
import com.yf.smart.weloopx.module.login.presenter.RandomCodePresenter;
import com.yf.smart.weloopx.module.login.presenter.RegisterPresenter;
import com.yf.smart.weloopx.module.login.presenter.RegisterView;

public class RegisterFragment extends BaseFragment implements View.OnClickListener, RegisterView, CountdownView {


    private EditText verifyCodeEdit;


    private TextView resendText;
    private EditText passwordEdit;
    private ImageView passwordVisibleToggle;
    /**
     * Set in onCreate from the "phone_num" argument, or to an empty string when there are no
     * arguments.
     */
    private String phoneNum;

    /**
     * The hosting activity, cast in onCreate. The fragment must be attached to an activity that
     * implements LoginNavigator, or the cast throws.
     */
    private LoginNavigator host;

    private Button registerButton;
    private ImageView clearVerifyCodeButton;
    private TextView phoneNumText;
    private RegisterPresenter presenter;
    /**
     * Tracks which transformation passwordEdit uses; starts masked.
     */
    private boolean passwordVisible = false;
    private RandomCodePresenter randomCodePresenter;

    /**
     * The arguments are passed to RegisterPresenter.init and read for "phone_num" in onCreate.
     */
    public static RegisterFragment newInstance(Bundle args) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        phoneNumText = v.findViewById(R.id.tvPhoneNum);
        verifyCodeEdit = v.findViewById(R.id.etVerifyCode);
        resendText = v.findViewById(R.id.tv_resend);
        passwordEdit = v.findViewById(R.id.etPassword);
        registerButton = v.findViewById(R.id.btnRegister);
        clearVerifyCodeButton = v.findViewById(R.id.iv_clear_verify_code);
        passwordVisibleToggle = v.findViewById(R.id.ivPswVisible);

        v.findViewById(R.id.tv_click_login).setOnClickListener(this);
        v.findViewById(R.id.rl_register_pwd_visible).setOnClickListener(this);

        registerButton.setOnClickListener(this);
        passwordVisibleToggle.setOnClickListener(this);
        clearVerifyCodeButton.setOnClickListener(this);
        resendText.setOnClickListener(this);

        // Shows the clear button only while the code field has text, so emptying the field, by
        // hand or with the button, hides it.
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    clearVerifyCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeButton.setVisibility(View.GONE);
                }
            }
        });



        // phoneNum is already set because onCreate runs before onCreateView.
        phoneNumText.setText(phoneNum);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (LoginNavigator) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            phoneNum = args.getString("phone_num");
        } else {
            phoneNum = "";
        }
        // Presenters are created only when absent. randomCodePresenter.start runs on every
        // onCreate and is paired with stop in onDestroy.
        if (presenter == null) {
            presenter = new RegisterPresenter(getActivity(), this);
            presenter.init(args);
        }

        if (randomCodePresenter == null) {
            randomCodePresenter = new RandomCodePresenter(this, RandomCodePresenter.TYPE_REGISTER, RandomCodePresenter.TYPE_FORGET_PASSWORD);
        }
        randomCodePresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        if (randomCodePresenter != null) {
            randomCodePresenter.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                submitRegistration();
                break;
            case R.id.ivPswVisible:
            case R.id.rl_register_pwd_visible:
                togglePasswordVisibility();
                break;
            case R.id.iv_clear_verify_code:
                // Hides the button directly as well as clearing the field.
                verifyCodeEdit.setText("");
                clearVerifyCodeButton.setVisibility(View.GONE);
                break;
            case R.id.tv_click_login:
                ((LoginNavigator) getActivity()).switchState(LoginNavigator.LoginState.REGISTER,
                        LoginNavigator.LoginState.LOGIN, null);
                // Released after the switch; this fragment is not reused, since switchState always
                // builds a new one.
                presenter.release();
                break;
            case R.id.tv_resend:
                requestRandomCode();
                break;
        }
    }

    private void requestRandomCode() {
        if (randomCodePresenter.isCountingDown()) {
            return;
        }
        // Resending goes back to the code-request screen rather than sending a code from here; the
        // "from" state is this register screen.
        host.switchState(LoginNavigator.LoginState.REGISTER,
                LoginNavigator.LoginState.REGISTER_GET_RANDOMCODE, null);
        presenter.release();
    }

    /**
     * Checks stop at the first failure, in this order: network, phone number, non-empty trimmed
     * code, then PasswordValidator. Only a password failure shows a dialog instead of a toast.
     */
    private void submitRegistration() {
        if (!ErrorMessageUtil.isNetworkAvailable()) {
            showToast(getString(R.string.net_unuse));
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            showToast(getString(R.string.please_input_phone));
            return;
        }

        String checkCode = verifyCodeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(checkCode)) {
            showToast(getString(R.string.check_code_not_empty));
            return;
        }
        String pwd = passwordEdit.getText().toString().trim();
        if (!PasswordValidator.isValidPassword(pwd)) {
            showErrorDialog("PWD_NOT_CORRECT", getString(R.string.pwd_not_enough));
            return;
        }
        // showLoading rebuilds the host's loading dialog with an empty message, and
        // showLoginDialog puts it on screen. Both run before register so that either callback has
        // a dialog to hide.
        host.showLoading("");
        host.showLoginDialog();
        presenter.register(buildUserAccount(phoneNum, pwd, checkCode));
    }

    @Override
    public void onRegisterSuccess() {
        host.hideLoading();

        // Finishes the login activity, then still uses that Activity as the Intent context to open
        // RegisterAccountInfoActivity.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), RegisterAccountInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRegisterFailed(String message) {
        host.hideLoading();
        showToast(message);
    }

    /**
     * The raw password is stored first and then overwritten with ImageUtils.encode(pwd, 32), so
     * the returned entity holds only the encoded form. User type 0 and client type 1 are fixed.
     */
    private UserAccountEntity buildUserAccount(String userName, String pwd, String code) {
        UserAccountEntity userAccountEntity = new UserAccountEntity();
        userAccountEntity.setMobile(userName);
        userAccountEntity.setPwd(pwd);
        userAccountEntity.setCheckCode(code);
        String saltedPwd = ImageUtils.encode(userAccountEntity.getPwd(), 32);
        userAccountEntity.setUserType(0);
        userAccountEntity.setClientType(1);
        userAccountEntity.setPwd(saltedPwd);
        return userAccountEntity;
    }

    private void togglePasswordVisibility() {
        // Switches between plain and masked display and swaps the icon to match. passwordVisible
        // is flipped afterwards so it names the new mode.
        if (!passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisibleToggle.setImageResource(R.drawable.password_visible);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisibleToggle.setImageResource(R.drawable.password_invisible);
        }
        passwordVisible = !passwordVisible;
        passwordEdit.postInvalidate();
        // Changing the transformation can move the caret, so it is put back at the end of the
        // text.
        Editable text = passwordEdit.getText();
        if (text != null) {
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                Selection.setSelection(spannable, text.length());
            }
        }
    }

    @Override
    public void updateResendCountdown(int left) {
        // A count of 0 re-enables the link with the send text. Any other value disables it and
        // shows the resend string followed by the seconds, e.g. 42 gives the resend text plus
        // "42s".
        if (left == 0) {
            resendText.setClickable(true);
            resendText.setTextColor(getResources().getColor(R.color.user_green_bg));
            resendText.setText(R.string.send_check_code);
        } else {
            resendText.setClickable(false);
            resendText.setTextColor(getResources().getColor(R.color.login_number_hint_color));
            resendText.setText(getResources().getString(R.string.resend) + left + "s");
        }
    }


    private void showErrorDialog(String errorCode, String errorMessage) {
        String ok = getString(R.string.ok);
        // errorCode is passed as the dialog tag, with a single OK button label.
        ConfirmDialog.show(getFragmentManager(), errorCode, errorMessage, ok, false);
    }


}
