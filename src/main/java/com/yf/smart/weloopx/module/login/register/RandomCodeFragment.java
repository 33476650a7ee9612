/*
 * Shared base of the SMS code pages. A subclass inflates its view, calls initViews to wire the
 * phone field and button, and supplies getCodeType and requestCode. A tap checks the phone and the
 * network, shows the host's loading dialog and asks AccountManager for a code. On success the sent
 * code is recorded with RandomCodePresenter before the subclass is handed the phone.
 */
package com.yf.smart.weloopx.module.login.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.module.login.activity.LoginNavigator;
import com.yf.smart.weloopx.module.login.presenter.RandomCodePresenter;

/**
 * Asks the server to send an SMS code of the subclass's type to the phone typed in; once sent,
 * hands on {"phone_num": phone} to requestCode.
 */
public abstract class RandomCodeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Package-visible so subclasses can switch states through it; set in onAttach.
     */
    LoginNavigator host;
    private EditText phoneEdit;

    abstract void requestCode(Bundle args);

    abstract String getCodeType();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (LoginNavigator) activity;
    }

    /**
     * Must run before the first tap, since onClick reads phoneEdit.
     */
    void initViews(View root) {
        phoneEdit = root.findViewById(R.id.etPhone);
        root.findViewById(R.id.btnGetCode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btnGetCode) {
            return;
        }
        // Final so the success callback can put it in the bundle.
        final String phone = phoneEdit.getText().toString().trim();
        if (!AccountManager.getInstance().isMobileValid(phone)) {
            showToast(R.string.please_input_phone);
            return;
        }
        if (!isNetworkAvailable()) {
            showToast(R.string.net_unuse);
            return;
        }
        host.showLoading("");
        host.showLoginDialog();
        AccountManager.getInstance().requestCode(phone, getCodeType(), new RequestCallback() {
            @Override
            public void onSuccess() {
                host.hideLoading();
                // getCodeType is called again here, so it must return the same type that was sent
                // with the request.
                RandomCodePresenter.onCodeSent(getCodeType());
                Bundle args = new Bundle();
                args.putString("phone_num", phone);
                requestCode(args);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the dialog closes and the server message shows; requestCode is not
                // called, so the page stays.
                host.hideLoading();
                showToast(msg);
            }
        });
    }
}
