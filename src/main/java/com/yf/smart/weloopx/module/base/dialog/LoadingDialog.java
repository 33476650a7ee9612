package com.yf.smart.weloopx.module.base.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.yf.smart.weloopx.module.base.widget.DialogHelper;

/** Shows a plain progress dialog with a message. */
public class LoadingDialog {

    /** The shown dialog; close it with DialogHelper.dismiss. */
    public static DialogFragment show(FragmentManager fm, String message) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setMessage(message);
        // Every call adds a new dialog under "loading", so two calls show two dialogs.
        DialogHelper.show(dialog, fm, "loading");
        return dialog;
    }
}
