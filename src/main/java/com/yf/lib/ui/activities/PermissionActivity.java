/*
 * Runs a permission request in its own activity. The static entry point stores the callback and
 * starts this screen, which shows the title and tips, asks the system, then hands the answer to
 * the callback and finishes. The callback lives in one static field shared by all requests, so
 * only the latest request's callback is held.
 */
package com.yf.lib.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Asks for permissions from anywhere (also an application context): shows the title and tips
 * while the system asks, reports the answer to the callback and closes.
 */
public class PermissionActivity extends Activity {
    private static PermissionCallback pending;

    public interface PermissionCallback {
        void onResult(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    public static void requestPermission(Context context, String[] permissions, String title,
                                         String[] tips, PermissionCallback callback) {
        // Stored before the screen starts so it is in place when the answer arrives; a second
        // request made before the first answers replaces it.
        pending = callback;
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra("permissions", permissions).putExtra("title", title).putExtra("tips", tips)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Reached only when no element was denied, so an empty result array gives false rather
        // than true.
        return grantResults.length > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        String[] tips = getIntent().getStringArrayExtra("tips");
        TextView text = new TextView(this);
        text.setText(tips == null ? "" : TextUtils.join("\n", tips));
        setContentView(text);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // Below API 23 there is no runtime request, so the answer is built here as a new int array
        // whose elements are all PERMISSION_GRANTED (0).
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, 1);
        } else {
            int[] granted = new int[permissions.length];
            onRequestPermissionsResult(1, permissions, granted);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The field is cleared before the call, so the callback runs once and is not held after
        // the screen closes.
        PermissionCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onResult(permissions, grantResults);
        }
        finish();
    }
}
