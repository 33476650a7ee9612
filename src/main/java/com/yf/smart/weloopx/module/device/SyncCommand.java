/*
 * Wraps one watch command in a loading dialog and a result toast. send shows the dialog tagged
 * "synchronizing" and hands the command to DeviceManager. When the command completes, it dismisses
 * the dialog, toasts success or failure and runs the caller's onSuccess only on success.
 * VCardActivity and AlarmClockActivity put their saving step in onSuccess, so their stored state
 * changes only once the watch has accepted the command.
 */
package com.yf.smart.weloopx.module.device;

import android.app.Activity;
import android.widget.Toast;

import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;

/**
 * Sends a command to the watch from a screen: a loading dialog while it runs, then a toast with
 * the outcome; onSuccess runs after a success.
 */
public class SyncCommand {

    public static void send(final Activity screen, CommandType type, CommandPayload payload, final Runnable onSuccess) {
        final BaseDialogFragment loading = new BaseDialogFragment();
        loading.setMessage(screen.getString(R.string.synchronizing));
        DialogHelper.show(loading, screen.getFragmentManager(), "synchronizing");
        DeviceManager.getInstance().sendCommand(type, payload, new CommandCallbackAdapter() {
            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                // The dialog is dismissed before the outcome is checked, so a failed command does
                // not leave it on screen.
                DialogHelper.dismiss(loading);
                // Any code other than TaskResultCode.success counts as a failure. onSuccess is
                // then skipped, and it may also be null.
                boolean success = code == TaskResultCode.success;
                Toast.makeText(screen, success ? R.string.sync_success : R.string.sync_fail, Toast.LENGTH_SHORT).show();
                if (success && onSuccess != null) {
                    onSuccess.run();
                }
            }
        });
    }
}
