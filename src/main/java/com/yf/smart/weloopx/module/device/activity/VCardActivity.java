/*
 * Reads the last card sent from the "vcard" preferences and gives it to BuildVCardFragment, with a
 * hasCard flag. The activity then waits on the EventBus for a NewVCardEvent. It sends the event's
 * text to the watch as UTF-8 bytes with sendMyCard, through SyncCommand. Only after success does
 * it save the text as the last card and close.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.params.DataParam;
import com.yf.lib.bus.EventBus;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.device.SyncCommand;
import com.yf.smart.weloopx.module.device.fragment.BuildVCardFragment;

import java.nio.charset.Charset;

/**
 * The user's card: BuildVCardFragment edits it (from the card last sent); a card it builds goes
 * to the watch and, once there, is kept.
 */
public class VCardActivity extends BaseActivity {

    /** A card built, as vCard text. */
    public static class NewVCardEvent {
        /**
         * The card text, both sent to the watch and saved as the last card.
         */
        final String vcard;

        public NewVCardEvent(String vcard, boolean quickCode) {
            this.vcard = vcard;
        }
    }

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("vcard", Context.MODE_PRIVATE);
        // Only on first creation. After a recreation the fragment manager restores the fragment it
        // already holds, so no second one is added.
        if (savedInstanceState == null) {
            String card = prefs.getString("vcard", "");
            Bundle args = new Bundle();
            args.putString("vcard", card);
            // With nothing saved, the card is "" and hasCard is false.
            args.putBoolean("hasCard", !TextUtils.isEmpty(card));
            BuildVCardFragment fragment = new BuildVCardFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
        // Registered on every creation, recreations included, and paired with the unregister in
        // onDestroy.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onNewVCard(final NewVCardEvent event) {
        DataParam param = new DataParam();
        param.setData(event.vcard.getBytes(Charset.forName("UTF-8")));
        SyncCommand.send(this, CommandType.sendMyCard, param, () -> {
            // Saved only after the watch confirms; a failed send keeps the old stored card and
            // leaves the screen open.
            prefs.edit().putString("vcard", event.vcard).apply();
            finish();
        });
    }
}
