/*
 * Shows how large the app log is. The upload button writes the whole log as UTF-8 to app.log in
 * the cache directory and posts that file to /log/upload through UserManager, with a loading
 * dialog. Success toasts and closes the screen. An error toasts the server's message and leaves
 * the screen open for another try.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.lib.util.net.ServerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/** Sends the app's log to the server (opened by nine quick taps on the login logo). */
public class UploadLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_log);
        ((TextView) findViewById(R.id.tvLogInfo)).setText(getString(R.string.log_size, Logger.readLog().length()));
        findViewById(R.id.btnUpload).setOnClickListener(v -> upload());
    }

    private void upload() {
        // The same file name is used on every try, so each upload overwrites the previous copy.
        File file = new File(getCacheDir(), "app.log");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Logger.readLog().getBytes("UTF-8"));
        } catch (IOException e) {
            showToast(e.getMessage());
            return;
        }
        initLoadingDialog(getString(R.string.log_uploading));
        DialogHelper.show(loadingDialog, getFragmentManager(), "upload");
        // The "name" field carries the file name, "app.log", together with the file itself.
        UserManager.getInstance().post("/log/upload", Collections.singletonMap("name", file.getName()), file,
                ServerResult.class, new CityCallback<ServerResult>() {
                    @Override
                    public void onSuccess(ServerResult result) {
                        hideLoadingDialog();
                        showToast(R.string.log_uploaded);
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }
}
