package com.yf.smart.weloopx.module.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

/**
 * Takes the ID printed on the SMB device (its MAC, "AA:BB:CC:DD:EE:FF", read from the label or its
 * code) and returns it as the "ID" extra. The ID is typed in.
 */
public class ScanIdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scan_id);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText id = new EditText(this);
        id.setId(R.id.etScanId);
        id.setHint("AA:BB:CC:DD:EE:FF");
        root.addView(id);
        Button ok = new Button(this);
        ok.setId(R.id.btnScanIdOk);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> {
            // Trimmed and upper-cased, so " aa:bb:cc:dd:ee:ff " comes back as "AA:BB:CC:DD:EE:FF".
            // Beyond that the typed text is returned as it stands, even when empty.
            setResult(RESULT_OK, new Intent().putExtra("ID", id.getText().toString().trim().toUpperCase()));
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }
}
