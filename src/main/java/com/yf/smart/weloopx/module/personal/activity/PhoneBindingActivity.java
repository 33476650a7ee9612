/*
 * Binds a new phone number in two steps. sendCode checks the typed number and asks AccountManager
 * for a code of type CODE_TYPE_BIND; bind posts the number and the typed code to
 * /personal/bindPhone. On success the server's account entity replaces the stored user and is
 * saved before the screen closes; failures in either step only show the server's message.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;

import java.util.HashMap;
import java.util.Map;

/** Binds the account to another phone number, proven by an SMS code sent to it. */
public class PhoneBindingActivity extends BaseActivity {
    /** The SMS code type of a phone binding. */
    static final String CODE_TYPE_BIND = "3";
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_binding);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.change_phone);
        // The title bar's left button closes the screen without binding.
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        phoneEdit = findViewById(R.id.etPhone);
        codeEdit = findViewById(R.id.etVerifyCode);
        findViewById(R.id.btnGetCode).setOnClickListener(v -> sendCode());
        findViewById(R.id.btnSubmit).setOnClickListener(v -> bind());
    }

    private void sendCode() {
        // Only the number's format is checked here; unlike login, there is no network check.
        String phone = phoneEdit.getText().toString().trim();
        if (!AccountManager.getInstance().isMobileValid(phone)) {
            showToast(R.string.please_input_phone);
            return;
        }
        AccountManager.getInstance().requestCode(phone, CODE_TYPE_BIND, new RequestCallback() {
            @Override
            public void onSuccess() {
                // Success only shows a toast; the number is not kept, and bind reads the field
                // again at submit.
                showToast(R.string.code_sent);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToast(msg);
            }
        });
    }

    private void bind() {
        String code = codeEdit.getText().toString().trim();
        // Trimmed first, so a code of only spaces is rejected before any request.
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.check_code_not_empty);
            return;
        }
        // The body has two keys, mobile and checkCode, both trimmed field text.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("checkCode", code);
        UserManager.getInstance().post("/personal/bindPhone", params, null, UserAccountEntity.class,
                new CityCallback<UserAccountEntity>() {
                    @Override
                    public void onSuccess(UserAccountEntity result) {
                        // The entity is set before saveUser, so the saved copy is the server's
                        // updated account; finish comes only after both.
                        UserManager.getInstance().getUserReader().setUserEntity(result);
                        UserManager.getInstance().saveUser();
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On error the screen stays open so the user can try again.
                        showToast(msg);
                    }
                });
    }
}
