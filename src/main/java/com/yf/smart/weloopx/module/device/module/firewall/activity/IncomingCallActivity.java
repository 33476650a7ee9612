/*
 * A single switch bound to FirewallManager's user setting. It shows the stored value and writes
 * each change back at once. The flag for whether the watch supports the feature is not changed
 * here.
 */
package com.yf.smart.weloopx.module.device.module.firewall.activity;

import android.os.Bundle;
import android.widget.Switch;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallManager;

/** Turns the identification of incoming calls on or off. */
public class IncomingCallActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feature_incomingCallIdentify);
        Switch identify = new Switch(this);
        identify.setText(R.string.incoming_call_identify);
        // The value is set before the listener is attached, so showing it does not write it back.
        identify.setChecked(FirewallManager.getInstance().isUserEnabled());
        identify.setOnCheckedChangeListener((button, on) -> FirewallManager.getInstance().setUserEnabled(on));
        setContentView(identify);
    }
}
