/*
 * Checks and requests what a numbered feature needs, then calls the fragment back. Flags 1 and 5
 * map to runtime permissions asked through PermissionActivity, and flag 4 maps to notification
 * access read from the secure settings. Every other flag needs nothing and counts as granted at
 * once. launch calls handleFeatureAction only on a grant, while requestPermission reports the
 * outcome either way through handleRequestResult.
 */
package com.yf.smart.weloopx.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;

/**
 * Opens a feature once what it needs is granted, asking for it first: 1 camera (the camera), 4
 * message push (notification access, given in the system settings), 5 incoming call (the phone
 * state and the contacts); the fragment is then called back with the feature flag.
 */
public class ActivityLauncher {

    /** The permissions a feature asks for. */
    public static class PermissionRequest {
        final String[] permissions;

        PermissionRequest(String[] permissions) {
            this.permissions = permissions;
        }
    }

    private static String[] permissionsOf(int featureFlag) {
        switch (featureFlag) {
            case 1:
                return new String[]{Manifest.permission.CAMERA};
            case 5:
                return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
            default:
                // An empty list makes isGranted true, since no permission can fail the check.
                return new String[0];
        }
    }

    private static boolean isGranted(Context context, int featureFlag) {
        if (featureFlag == 4) {
            String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // Granted when the package name appears in the enabled listeners setting; a missing
            // setting means not granted.
            return listeners != null && listeners.contains(context.getPackageName());
        }
        for (String permission : permissionsOf(featureFlag)) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void launch(int featureFlag, BaseFragment fragment) {
        launch(featureFlag, 0, fragment);
    }

    public static void launch(final int featureFlag, final int flagState, final BaseFragment fragment) {
        // A refusal calls nothing back.
        request(fragment.getActivity(), featureFlag, granted -> {
            if (granted) {
                fragment.handleFeatureAction(featureFlag, flagState);
            }
        });
    }

    /** Calls the fragment back with the request code and 0 once granted, -1 if refused. */
    public static void requestPermission(final int requestCode, final BaseFragment fragment) {
        // The request code doubles as the feature flag, so codes 1, 4 and 5 ask for their
        // permissions and any other code reports 0 at once.
        request(fragment.getActivity(), requestCode, granted -> fragment.handleRequestResult(requestCode, granted ? 0 : -1));
    }

    public static PermissionRequest createPermissionRequest(Activity activity, int featureFlag) {
        return new PermissionRequest(permissionsOf(featureFlag));
    }

    public static void requestPermission(AppCompatActivity activity, PermissionRequest request) {
        // No result callback is given, so this call reports the outcome to nobody.
        PermissionActivity.requestPermission(activity, request.permissions,
                activity.getString(R.string.permission_title), null, null);
    }

    private interface Granted {
        void onResult(boolean granted);
    }

    private static void request(Activity activity, int featureFlag, final Granted callback) {
        // A fragment no longer attached has no activity, so the request is dropped without a
        // callback.
        if (activity == null) {
            return;
        }
        if (isGranted(activity, featureFlag)) {
            callback.onResult(true);
        } else if (featureFlag == 4) {
            // Notification access can only be given in the system settings, so the user is sent
            // there and no callback follows; the feature must be launched again afterwards.
            activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else {
            PermissionActivity.requestPermission(activity, permissionsOf(featureFlag),
                    activity.getString(R.string.permission_title), null,
                    (permissions, results) -> callback.onResult(PermissionActivity.isAllGranted(results)));
        }
    }
}
