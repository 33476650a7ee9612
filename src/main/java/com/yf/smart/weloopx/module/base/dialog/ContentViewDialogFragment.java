package com.yf.smart.weloopx.module.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;

/** A dialog around the view a subclass makes. */
public abstract class ContentViewDialogFragment extends DialogFragment {

    protected abstract View createContentView();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is called each time the dialog is built, so it must return a new view every time.
        dialog.setContentView(createContentView());
        // This runs after the content is set, so findViewById on the dialog works here.
        setupDialog(dialog);
        return dialog;
    }

    /** Called once the dialog is made. */
    protected void setupDialog(Dialog dialog) {
    }

    /** Closes the dialog; safe while the fragment is still attaching. */
    public void close() {
        DialogHelper.dismiss(this);
    }

    public void showToast(int resId) {
        // The application context lets the toast show even when the fragment is detached.
        Toast.makeText(WeLoopApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
