/*
 * Shows a cancellable progress dialog while the app connects to a chosen Bluetooth device. show()
 * packs the device and a display name into arguments. onAttach resolves a name, shows the
 * connecting message and starts a worker thread that waits three seconds, then registers a state
 * listener and asks DeviceManager to connect. The listener closes the dialog once the device
 * reports installed or disconnected. onDestroy unregisters it and disconnects unless a connection
 * is up and the user did not cancel.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.yf.lib.util.ThreadUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.device.DeviceStateListener;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.module.device.model.DeviceAddressCache;

public class ConnectingDialogFragment extends BaseDialogFragment {

    private DeviceManager deviceManager;

    private BluetoothDevice device;

    /**
     * Set on the UI thread (on cancel, and at destroy) and read by the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * Any state that is neither installed nor disconnected leaves the dialog showing.
     */
    private final DeviceStateListener stateListener = new DeviceStateListener() {

        @Override
        public void onStateChanged(Object sender, DeviceInfo state) {
            if (state.isInstalled() || state.isDisconnected()) {
                dismissDialog();
            }
        }
    };

    public static void show(Activity activity, BluetoothDevice device, String displayName) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putString("device_name", displayName);
        DialogFragment f = new ConnectingDialogFragment();
        f.setArguments(bundle);
        DialogHelper.show(f, activity.getFragmentManager(), "connecting");
    }

    @Override
    protected void setupDialog(Dialog dialog) {
        super.setupDialog(dialog);
        setCancelable(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Logger.warn("ConnectingDialogFragment", "onCancel called");
        cancelled = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        deviceManager = DeviceManager.getInstance();
        device = getArguments().getParcelable("device");
        if (device == null) {
            // no device for connecting
            dismissDialog();
            return;
        }
        // If this exact address is already connected there is nothing to do, so the dialog closes
        // at once without starting a connect.
        boolean targetDeviceConnected = device.getAddress().equals(deviceManager.getMacAddress())
                && deviceManager.getDeviceInfo().isConnected();
        if (targetDeviceConnected) {
            dismissDialog();
            return;
        }
        String displayName = getArguments().getString("device_name");
        // The name falls back from the argument to the Bluetooth name and then to the MAC address,
        // so it is never empty when saved.
        if (TextUtils.isEmpty(displayName)) {
            displayName = device.getName();
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = device.getAddress();
        }
        DeviceAddressCache.saveDeviceName(displayName);
        // Only the last space-separated token is shown, after a fixed prefix string. For example,
        // "Watch X 1A2B" yields the prefix followed by "1A2B".
        String[] split = displayName.split(" ");
        String name = getResString(R.string.geely_app_key_name) + " " + split[split.length - 1];
        setMessage(getString(R.string.connecting_to_device_detial, name));

        final String finalDisplayName = displayName;
        new Thread() {

            @Override
            public void run() {
                // sleep for 3 seconds
                ThreadUtils.sleep(3000L);
                // Checked once after the wait. A cancel after this point does not stop the
                // connect, though onDestroy then disconnects.
                if (cancelled) {
                    return;
                }
                DeviceManager.getInstance().addListener(stateListener);
                DeviceManager.getInstance().connect(device.getAddress(), finalDisplayName);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        DeviceManager.getInstance().removeListener(stateListener);
        // Disconnects when the user cancelled, or when the dialog goes away without a live
        // connection.
        if (cancelled || !DeviceManager.getInstance().getDeviceInfo().isConnected()) {
            // disconnect from device!
            DeviceManager.getInstance().disconnect();
        }
        // A dialog gone before its connect began (the activity finishing) starts none.
        cancelled = true;
        super.onDestroy();
    }
}
