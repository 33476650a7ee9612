/*
 * Builds a screen in code with a button over a scrolling text view. The button sends getDeviceLog
 * through DeviceManager. The callback writes the returned bytes into the text view, decoded as
 * UTF-8, or writes a failure message instead. The title gets the display name prefix of the
 * DeviceType passed as KEY_DEVICE_TYPE, when one is given.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.result.DataResult;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.module.device.model.DeviceType;

import java.nio.charset.Charset;

/** Reads the watch's log (of the "KEY_DEVICE_TYPE" kind of watch) and shows it. */
public class ProblemDiagnosisActivity extends BaseActivity {
    /**
     * Created in onCreate and rewritten by each read, first with the placeholder and then with the
     * log or the failure text.
     */
    private TextView logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceType type = (DeviceType) getIntent().getSerializableExtra("KEY_DEVICE_TYPE");
        // With no type the title is the feature name alone; with Geely it is that name, a space,
        // then "WeLoop".
        setTitle(getString(R.string.feature_diagnosis) + (type == null ? "" : " " + type.getDisplayNamePrefix()));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button read = new Button(this);
        read.setText(R.string.read_device_log);
        read.setOnClickListener(v -> readLog());
        root.addView(read);
        ScrollView scroll = new ScrollView(this);
        logText = new TextView(this);
        scroll.addView(logText);
        root.addView(scroll);
        setContentView(root);
    }

    private void readLog() {
        // The placeholder stays until the callback replaces it. Each tap resets it and sends a new
        // command.
        logText.setText(R.string.reading_device_log);
        DeviceManager.getInstance().sendCommand(CommandType.getDeviceLog, null, new CommandCallbackAdapter() {
            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                // Only a DataResult carries the log bytes. Any other result type, or a null
                // result, yields null here.
                byte[] log = result instanceof DataResult ? ((DataResult) result).getData() : null;
                // Both checks are needed: a success that brings no data still shows the failure
                // text.
                if (code == TaskResultCode.success && log != null) {
                    logText.setText(new String(log, Charset.forName("UTF-8")));
                } else {
                    logText.setText(R.string.device_log_failed);
                }
            }
        });
    }
}
