package com.yf.smart.weloopx.module.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;

/**
 * A question with OK and (optionally) cancel. The answer goes, under the dialog's tag, to the
 * first ConfirmDialogListener of: parent fragment, target fragment, activity; a close without an
 * answer (Back, a tap outside) goes there as onDialogCancel.
 */
public class ConfirmDialog extends DialogFragment {

    public interface ConfirmDialogListener {
        /**
         * By default a result goes on to onConfirmResult, so a listener may override either one.
         * Overriding onDialogResult means onConfirmResult is no longer called.
         */
        default void onDialogResult(String tag, boolean ok) {
            onConfirmResult(tag, ok);
        }

        default void onConfirmResult(String tag, boolean ok) {
        }

        /** The dialog was closed without an answer (Back, a tap outside). */
        default void onDialogCancel(String tag) {
        }
    }

    /** A message with an OK button, and a cancel button if showCancel. */
    public static void show(FragmentManager fm, String tag, String message, String ok, boolean showCancel) {
        // With showCancel false the cancel text is null, which hides that button. The title is
        // null and hidden too.
        show(fm, tag, null, message,
                showCancel ? WeLoopApplication.getAppContext().getString(R.string.cancel) : null, ok, 0);
    }

    /** layout: a layout with the confirm_dialog ids, 0 for confirm_dialog itself. */
    public static void show(FragmentManager fm, String tag, String title, String message,
                            String cancel, String ok, int layout) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("cancel", cancel);
        args.putString("ok", ok);
        // 0 selects confirm_dialog. Any other layout must hold all four rv_tv_* ids, because
        // onCreateDialog looks each one up and uses it without a null check.
        args.putInt("layout", layout == 0 ? R.layout.confirm_dialog : layout);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        DialogHelper.show(dialog, fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(args.getInt("layout"));
        setText(dialog, R.id.rv_tv_title, args.getString("title"));
        setText(dialog, R.id.rv_tv_msg, args.getString("message"));
        setText(dialog, R.id.rv_tv_cancel, args.getString("cancel"));
        setText(dialog, R.id.rv_tv_sure, args.getString("ok"));
        // Buttons close through answer(), which dismisses rather than cancels, so they never reach
        // onDialogCancel.
        dialog.findViewById(R.id.rv_tv_sure).setOnClickListener(v -> answer(true));
        dialog.findViewById(R.id.rv_tv_cancel).setOnClickListener(v -> answer(false));
        return dialog;
    }

    private static void setText(Dialog dialog, int id, String text) {
        TextView view = dialog.findViewById(id);
        view.setText(text);
        // Null or empty text hides the view, so an absent title or cancel takes no room.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs only for Back or a tap outside; a button answer dismisses without cancelling.
        super.onCancel(dialog);
        ConfirmDialogListener host = host();
        if (host != null) {
            host.onDialogCancel(getTag());
        }
    }

    private void answer(boolean ok) {
        ConfirmDialogListener host = host();
        String tag = getTag();
        // Host and tag are read before the dismiss, so the answer goes to the host the dialog had
        // while shown.
        dismissAllowingStateLoss();
        if (host != null) {
            host.onDialogResult(tag, ok);
        }
    }

    /** The first ConfirmDialogListener of: parent fragment, target fragment, activity. */
    private ConfirmDialogListener host() {
        // The parent fragment wins over the target fragment and the activity. Null entries fail
        // instanceof and are skipped.
        for (Object host : new Object[]{getParentFragment(), getTargetFragment(), getActivity()}) {
            if (host instanceof ConfirmDialogListener) {
                return (ConfirmDialogListener) host;
            }
        }
        // With no listener the answer is dropped, but the dialog still closes.
        return null;
    }
}
