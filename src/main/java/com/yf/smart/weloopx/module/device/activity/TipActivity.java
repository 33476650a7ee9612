/*
 * Shows the find-phone screen. While it lives, BluetoothServiceStub.isFindPhonePlaying is true, a
 * sound given as a raw resource id loops, and the activity listens on the EventBus. It closes from
 * the stop button, which first sends exitFindPhone to the watch, or from an ExitFindPhoneEvent. In
 * both cases onDestroy clears the flag, unregisters from the bus and releases the player.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bus.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.event.ExitFindPhoneEvent;
import com.yf.smart.weloopx.module.base.service.BluetoothServiceStub;

/**
 * The watch looks for the phone: plays the sound (the raw resource id in "EXTRA_SOUND") over and
 * over and shows "EXTRA_MESSAGE" until the user stops it, which stops the watch's search too, or
 * the watch does (ExitFindPhoneEvent).
 */
public class TipActivity extends BaseActivity {
    /**
     * Null when EXTRA_SOUND is absent or MediaPlayer.create could not prepare the resource.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the flag covers the whole life of the screen; onDestroy sets it back to
        // false.
        BluetoothServiceStub.isFindPhonePlaying = true;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("EXTRA_MESSAGE"));
        root.addView(message);
        Button stop = new Button(this);
        stop.setText(R.string.stop_finding_phone);
        stop.setOnClickListener(v -> {
            // No callback is given, so the command's outcome is not awaited and the screen closes
            // at once.
            DeviceManager.getInstance().sendCommand(CommandType.exitFindPhone, null, null);
            finish();
        });
        root.addView(stop);
        setContentView(root);
        String sound = getIntent().getStringExtra("EXTRA_SOUND");
        // The id arrives as text and is parsed to an int; text that is not a number makes parseInt
        // throw. A null from create is handled by the check below.
        player = sound == null ? null : MediaPlayer.create(this, Integer.parseInt(sound));
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
        // Registered as the last step of onCreate and unregistered in onDestroy, so events only
        // reach a live screen.
        EventBus.getInstance().register(this);
    }

    @Subscribe
    public void onExitFindPhone(ExitFindPhoneEvent event) {
        // The watch ended the search itself, so no command is sent. finish leads to the cleanup in
        // onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        BluetoothServiceStub.isFindPhonePlaying = false;
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
