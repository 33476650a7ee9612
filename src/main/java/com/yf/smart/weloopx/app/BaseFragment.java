package com.yf.smart.weloopx.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yf.smart.weloopx.util.ErrorMessageUtil;

/** Base of the app's fragments (android.app ones, as the screens' fragment managers are). */
public class BaseFragment extends Fragment {
    /**
     * Bound to the main looper rather than to the fragment, so posted work may run after it is
     * detached.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /** The string, also while the fragment is not attached. */
    public String getStringSafe(int resId) {
        // The application context works while detached; the fragment's own getString throws then.
        return WeLoopApplication.getAppContext().getString(resId);
    }

    public String getFormattedString(int resId, Object... args) {
        return WeLoopApplication.getAppContext().getString(resId, args);
    }

    public void showToast(int resId) {
        showToast(getStringSafe(resId));
    }

    public void showToast(String message) {
        // The application context lets a toast show even after the fragment is detached.
        Toast.makeText(WeLoopApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable() {
        return ErrorMessageUtil.isNetworkAvailable();
    }

    /** Runs on the UI thread (at once when already there); dropped once the fragment is detached. */
    public void runOnUiThread(Runnable action) {
        // getActivity() is null once the fragment is detached, and the action is then dropped
        // without notice.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /** Called back with a feature flag once what the feature needs is granted; screens override it. */
    public void handleFeatureAction(int featureFlag, int flagState) {
    }

    /** Called back with the result of a permission request; screens override it. */
    public void handleRequestResult(int requestCode, int resultCode) {
    }
}
