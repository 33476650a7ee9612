package com.yf.smart.weloopx.module.base.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

/** Shows and closes dialog fragments without failing on saved state or from other threads. */
public class DialogHelper {

    public static void show(DialogFragment dialog, FragmentManager fm, String tag) {
        // An instance that is already added is not added again. A new instance under the same tag
        // is added.
        if (dialog == null || fm == null || dialog.isAdded()) {
            return;
        }
        // This commits even after the state is saved, so such a dialog may not come back on
        // restore.
        fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    /** Closes the dialog if it is shown; null is allowed. */
    public static void dismiss(final DialogFragment dialog) {
        if (dialog == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Dismissal must run on the main thread, so calls from other threads are re-posted
            // there.
            new Handler(Looper.getMainLooper()).post(() -> dismiss(dialog));
        } else if (dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
