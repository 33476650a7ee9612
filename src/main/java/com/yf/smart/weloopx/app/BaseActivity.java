package com.yf.smart.weloopx.app;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;

/** Base of the app's screens: a loading dialog and toasts. Fragments are android.app ones. */
public class BaseActivity extends AppCompatActivity {
    protected BaseDialogFragment loadingDialog;

    /** Makes a fresh loading dialog with the message, closing the previous one; show it with DialogHelper. */
    public void initLoadingDialog(String message) {
        // The old dialog is dismissed first, so replacing it leaves none behind on screen.
        hideLoadingDialog();
        loadingDialog = new BaseDialogFragment();
        loadingDialog.setMessage(message);
    }

    public void hideLoadingDialog() {
        DialogHelper.dismiss(loadingDialog);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Drops this screen so finishAllActivities holds no reference to it and never finishes it
        // again.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
