/*
 * Shows a list dialog with two items, left hand then right hand, and posts the choice on the app's
 * event bus as a ChoiceWearModelEvent. Nothing is returned to the caller of show, so whoever needs
 * the answer must subscribe to that event.
 */
package com.yf.smart.weloopx.module.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.bus.EventBus;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.event.ChoiceWearModelEvent;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;

/** Asks which hand the watch is worn on; the answer is posted as a ChoiceWearModelEvent. */
public class WearModelDialog {

    public static void show(FragmentManager fm, String tag) {
        DialogHelper.show(new Choice(), fm, tag);
    }

    public static class Choice extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The tapped item's index picks the mode: index 0, the first item, gives
            // WearMode.leftHand, and any other index, here only 1, gives WearMode.rightHand.
            return new AlertDialog.Builder(getActivity()).setTitle(R.string.wear_mode)
                    .setItems(new String[]{getString(R.string.left_hand), getString(R.string.right_hand)}, (dialog, which) ->
                            EventBus.getInstance().post(new ChoiceWearModelEvent(which == 0 ? WearMode.leftHand : WearMode.rightHand)))
                    .create();
        }
    }
}
