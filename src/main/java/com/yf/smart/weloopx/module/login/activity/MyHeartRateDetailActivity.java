/*
 * Shows one heart-rate reading passed in the launching intent under "heartRateValue", using 75
 * when the extra is absent. The value is printed with its unit and then classified. Above 100
 * counts as high and below 60 as slow, each with its own drawable, bold text colour and tip. From
 * 60 to 100 the image and the tips are hidden.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

public class MyHeartRateDetailActivity extends BaseActivity {

    private Button backButton;
    private TextView titleText;
    private View titleBar;
    private TextView heartRateValueText;
    private int heartRate;
    private TextView detailText;
    private TextView heartImage;
    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_heart_rate_detail);
        // Read before initViews, which uses it for both the text and the classification.
        heartRate = getIntent().getIntExtra("heartRateValue", 75);
        titleBar = findViewById(R.id.title_bar);
        // The back button and the title live inside the title bar, so they are looked up from
        // titleBar, not from the whole activity.
        backButton = titleBar.findViewById(R.id.at_btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHeartRateDetailActivity.this.finish();
            }
        });
        titleText = titleBar.findViewById(R.id.at_tv_title);
        titleText.setText(R.string.my_heart_rate);
        initViews();
        Log.e("sdsd", "sdds = " + heartRate);
    }

    private void initViews() {
        heartRateValueText = findViewById(R.id.my_heart_rate_value);
        // Number and unit string are joined directly, e.g. 88 gives "88" followed by the unit
        // text.
        heartRateValueText.setText(heartRate + getString(R.string.heart_rate_unit));
        detailText = findViewById(R.id.my_heart_rate_detail);
        heartImage = findViewById(R.id.heart_image);
        tipsText = findViewById(R.id.heart_tips);

        // Both bounds are exclusive: 100 and 60 fall into the normal branch, while 101 is high and
        // 59 is slow.
        if (heartRate > 100) {
            detailText.setText(getString(R.string.heart_rate_high));
            heartImage.setBackground(getResources().getDrawable(R.drawable.heart_rate_high));
            detailText.setTextColor(getResources().getColor(R.color.heart_bold_text));
            tipsText.setText(R.string.heart_rate_high_tips);
        } else if (heartRate < 60) {
            heartImage.setBackground(getResources().getDrawable(R.drawable.heart_rate_slow));
            detailText.setText(getString(R.string.heart_rate_slow));
            detailText.setTextColor(getResources().getColor(R.color.heart_bold_text));
            tipsText.setText(R.string.heart_rate_slow_tips);
        } else {
            // INVISIBLE keeps the image's space in the layout, while GONE removes the tips
            // entirely. detailText keeps its layout default text and colour.
            heartImage.setVisibility(View.INVISIBLE);
            tipsText.setVisibility(View.GONE);
        }

    }
}
