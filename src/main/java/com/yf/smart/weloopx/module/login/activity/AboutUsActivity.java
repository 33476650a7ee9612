/*
 * Shows the about screen: a back button that closes the activity, a title, a link that opens the
 * about-us page in SharkBrowser, and the app name with its version. A hidden text block holds the
 * app version, release type, device model and firmware version. It is filled once when the screen
 * is built and stays gone until the logo is tapped quickly five times in a row.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.timetop.shark.SharkBrowser;
import com.yf.lib.util.AppInfoUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.config.AppConfigManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.net.api.ApiUrls;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;

public class AboutUsActivity extends BaseActivity {

    private AlphaImageView backButton;
    private TextView titleText;
    private TextView versionText;

    private TextView appInfoText;
    /**
     * Time of the previous logo tap in milliseconds. It starts at 0, so the first tap always
     * counts as a slow tap and starts a new run.
     */
    private long lastLogoClickTime;
    /**
     * Length of the current run of quick logo taps.
     */
    private int logoClickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);

        initViews();
    }


    @SuppressLint("SetTextI18n")
    private void initViews() {
        backButton = findViewById(R.id.btnLeft);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setOnClickListener(v -> finish());
        backButton.setVisibility(View.VISIBLE);

        titleText = findViewById(R.id.tvTitle);
        titleText.setText(R.string.title_about);

        findViewById(R.id.txt_about_us).setOnClickListener(v -> {
            SharkBrowser.open(AboutUsActivity.this, ApiUrls.aboutUsUrl().build().toString());
        });

        versionText = findViewById(R.id.tv_version);
        // Name and version are joined by a literal "V" with no spaces, e.g. name "Name" and
        // version 2.1.0 give "NameV2.1.0".
        String ver = getString(R.string.app_name) + "V" + AppInfoUtils.getVersionName(this);
        versionText.setText(ver);

        appInfoText = findViewById(R.id.tvAppInfo);
        appInfoText.setVisibility(View.GONE);
        // The info text is read from the managers once, here, so it shows the state when the
        // screen opened, not when it is revealed.
        appInfoText.setText("appVersion = " + AppInfoUtils.getVersionName(this)
                + ",\nreleaseType = " + AppConfigManager.getInstance().getReleaseType()
                + ",\nfirmwareType = " + DeviceManager.getInstance().getDeviceInfo().getModel()
                + ", \nfirmwareVersion = " + DeviceManager.getInstance().getFirmwareVersion());
        // Several quick taps on the logo reveal the build info
        findViewById(R.id.ivLogo).setOnClickListener(v -> {
            // A tap within 500 ms of the previous one extends the run. Five taps, each under 500
            // ms apart, take the count from 1 to 5; the fifth passes the check above 4, shows the
            // info and resets the count to 0.
            if (System.currentTimeMillis() - lastLogoClickTime < 500) {
                logoClickCount++;
                if (logoClickCount > 4) {
                    logoClickCount = 0;
                    appInfoText.setVisibility(View.VISIBLE);
                }
            } else {
                logoClickCount = 1;
            }
            lastLogoClickTime = System.currentTimeMillis();
        });

    }


}
