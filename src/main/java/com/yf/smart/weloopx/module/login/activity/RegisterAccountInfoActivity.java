/*
 * Collects the new user's profile from the form and checks that the nickname and every number are
 * present and positive. It then shows a loading dialog and saves the account through
 * AccountManager. On success it opens the main screen and closes itself; on failure it shows the
 * server's message and keeps the form.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;

/** After registering: nickname, sex, birth year, height, weight and step goal; then the main screen. */
public class RegisterAccountInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account_info);
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
    }

    private void save() {
        UserAccountEntity account = new UserAccountEntity();
        account.setNickname(((EditText) findViewById(R.id.etNickname)).getText().toString().trim());
        // 1 for the female button, 0 otherwise, including when nothing is checked.
        account.setSex(((RadioGroup) findViewById(R.id.rgSex)).getCheckedRadioButtonId() == R.id.rbFemale ? 1 : 0);
        // The birth year is kept as its digits, so an empty field becomes "0"; the check below
        // reparses the field instead of reading this string.
        account.setBirthday(String.valueOf(number(R.id.etBirth)));
        account.setStature(number(R.id.etHeight));
        account.setWeight(number(R.id.etWeight));
        account.setStepValue(number(R.id.etGoal));
        // A zero here means the field was empty, not a whole number, or 0, since number returns 0
        // when parsing fails; negatives are rejected too.
        if (TextUtils.isEmpty(account.getNickname()) || number(R.id.etBirth) <= 0 || account.getStature() <= 0
                || account.getWeight() <= 0 || account.getStepValue() <= 0) {
            showToast(R.string.account_info_not_complete);
            return;
        }
        initLoadingDialog(getString(R.string.account_info_saving));
        DialogHelper.show(loadingDialog, getFragmentManager(), "saving");
        AccountManager.getInstance().saveUserAccount(account, new RequestCallback() {
            @Override
            public void onSuccess() {
                hideLoadingDialog();
                // finish removes this form, so Back from the main screen does not return to it.
                startActivity(new Intent(RegisterAccountInfoActivity.this, MainEntryActivity.class));
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                hideLoadingDialog();
                showToast(msg);
            }
        });
    }

    /** The field's whole number, 0 when it holds none. */
    private int number(int id) {
        try {
            // Trimmed first, so " 170 " gives 170, while "170.5" or a value beyond int range
            // throws and gives 0.
            return Integer.parseInt(((EditText) findViewById(id)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
