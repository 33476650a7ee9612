/*
 * Shows a progress dialog while it drops any device link and asks the account manager to log out,
 * then reports the outcome to the host. Everything starts from onAttach: it sets the message,
 * disconnects, casts the host callback and sends the request. Both outcomes dismiss the dialog
 * before notifying the host, and only success clears the cached user data.
 */
package com.yf.smart.weloopx.module.personal.profile;

import android.app.Activity;
import android.app.FragmentManager;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.core.model.user.UserDataManager;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.util.ErrorMessageUtil;

/**
 * Loading dialog that logs out as soon as it is attached. The result goes to the host returned by
 * getCallback, which must implement LogoutCallback.
 */
public class LogoutFragment extends BaseDialogFragment {

    /**
     * Set from getCallback during onAttach. If it is null, the dialog still closes but nothing is
     * notified.
     */
    private LogoutCallback callback;
    private DeviceManager deviceManager = DeviceManager.getInstance();

    public static void show(FragmentManager fMgr) {
        DialogHelper.show(new LogoutFragment(), fMgr, "logouting");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setMessage(getString(R.string.logouting));

        // The device link is dropped before the logout request starts, whatever the request's
        // outcome turns out to be.
        if (deviceManager.isConnected()) {
            deviceManager.disconnect();
        }
        // This cast throws ClassCastException if the host object does not implement
        // LogoutCallback.
        callback = (LogoutCallback) getCallback();

        AccountManager.getInstance().logout(
                new RequestCallback() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissDialog();
                        if (callback != null) {
                            // The host gets only display text, built from the error code and
                            // server message, and not the raw code.
                            callback.onFailure(ErrorMessageUtil.getMessage(
                                    getActivity(),
                                    errorCode,
                                    msg
                            ));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Cached user data is cleared before the dialog closes and the host is
                        // told, so the host already sees the cleared state inside onSuccess.
                        UserDataManager.getInstance().clear();
                        dismissDialog();

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                }
        );
    }

    public interface LogoutCallback {

        void onSuccess();

        void onFailure(String msg);
    }
}
