package com.yf.smart.weloopx.module.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;

/**
 * A progress dialog with a message that reports to its host: the parent fragment when shown on a
 * child fragment manager, else the activity.
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * Starts as "" so a dialog made before setMessage shows empty text, not null.
     */
    private String message = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
        dialog.setMessage(message);
        // Runs after the message is set and before the dialog is returned, so subclasses can
        // change cancelability or other settings.
        setupDialog(dialog);
        return dialog;
    }

    /** Called once the dialog is made; not cancelable unless a subclass says so. */
    protected void setupDialog(Dialog dialog) {
        setCancelable(false);
    }

    /** The message; may be set before the dialog exists. */
    public void setMessage(String message) {
        this.message = message;
        // The field keeps the message for onCreateDialog. The live dialog is updated only if it
        // already exists.
        if (getDialog() instanceof android.app.ProgressDialog) {
            ((android.app.ProgressDialog) getDialog()).setMessage(message);
        }
    }

    /** Closes the dialog; safe from any thread and while the fragment is still attaching. */
    public void dismissDialog() {
        DialogHelper.dismiss(this);
    }

    public String getResString(int resId) {
        // The application context still works after the fragment is detached, when getActivity()
        // would be null.
        return WeLoopApplication.getAppContext().getString(resId);
    }

    /** The host to report to: the parent fragment if any, else the activity (may be null). */
    protected Object getCallback() {
        // May be null when the fragment is not attached.
        return getParentFragment() != null ? getParentFragment() : getActivity();
    }
}
