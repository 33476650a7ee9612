/*
 * Shows the WeChat sport binding screen and drives it from the bind state cached in
 * WeChatBindState. The connect button opens the ranking when the user is bound and starts the bind
 * flow when not, after checking that WeChat is installed. Each resume asks the server for a fresh
 * state. Any change then arrives as a WeChatBindEvent and the texts are repainted. The activity is
 * registered on the EventBus from onCreate until onDestroy, so events only reach it while it
 * exists.
 */
package com.yf.smart.weloopx.module.personal.wechat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.event.third.WeChatBindEvent;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.personal.wechat.sport.WeChatSportService;

public class WeChatSportActivity extends BaseActivity {

    private TextView titleText;
    private AlphaImageView backButton;

    private TextView tipsText;
    private Button connectButton;

    /**
     * Created on the main thread in onCreate and used only to post the delayed re-enable of the
     * connect button.
     */
    private Handler handler;
    private WeChatSportService sportService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wechat_sport);

        // Registered before the views exist, so an event that arrives earlier would call
        // showBindState on null views.
        EventBus.getInstance().register(this);
        handler = new Handler();
        sportService = new WeChatSportService();
        initViews();
    }

    private void initViews() {
        titleText = findViewById(R.id.tvTitle);
        titleText.setText(R.string.wechat_sport_title);

        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);

        tipsText = findViewById(R.id.tvTips);
        connectButton = findViewById(R.id.bConnect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttling comes first, so taps that only produce the not-installed toast also
                // lock the button for 1000 ms.
                disableConnectButtonTemporarily();
                if (!isWeChatInstalled()) {
                    showToast(R.string.wechat_uninstalled);
                    return;
                }

                // Reads the cached state, so a bind that has not yet been confirmed by the server
                // still shows the bind action.
                if (sportService.isBound()) {
                    sportService.openRanking();
                } else {
                    sportService.startBindAction();
                }
            }
        });

        // The first paint uses the cached or stored value; the server answer comes later through
        // onWeChatBindEvent.
        showBindState();
    }

    private void showBindState() {
        if (sportService.isBound()) {
            tipsText.setText(R.string.wechat_sport_authorized_tips);
            connectButton.setText(R.string.wechat_sport_open_ranking);
        } else {
            tipsText.setText(R.string.wechat_sport_authorize_tips);
            connectButton.setText(R.string.bind);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from WeChat after binding triggers a new server
        // check; overlapping calls are dropped by the shared action.
        sportService.refreshBindState();
    }

    @Subscribe
    public void onWeChatBindEvent(WeChatBindEvent event) {
        // The event's value is ignored and the state is re-read from WeChatBindState;
        // runOnUiThread keeps the view update on the main thread whichever thread posted the
        // event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBindState();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Checks whether Wechat is installed
     */
    private boolean isWeChatInstalled() {

        // A new API object is built and registered on every tap; its install check is also queried
        // twice, once for the log and once for the result.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WeLoopApplication.wechatAppId, true);
        iwxapi.registerApp(WeLoopApplication.wechatAppId);
        Logger.debug("WeChatSportActivity", " Wechat is installed ? = " + iwxapi.isWXAppInstalled());

        return iwxapi.isWXAppInstalled();

    }

    /**
     * The button stays disabled for 1000 ms, so several taps within that second start at most one
     * bind or ranking request.
     */
    private void disableConnectButtonTemporarily() {
        connectButton.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectButton.setEnabled(true);
            }
        }, 1000);
    }
}
