/*
 * Builds its view in code, a single padded TextView, and fills it from one post to
 * /personal/messages with an empty body. The answer is parsed into Messages and joined one message
 * a line, or replaced by the no_messages text or the server's error message.
 */
package com.yf.smart.weloopx.module.personal.messageNotificaion.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;

import java.util.HashMap;
import java.util.List;

/** The user's messages from the server, one a line; opening them marks them read. */
public class MessageNotification extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.messages);
        final TextView list = new TextView(this);
        // setPadding takes pixels, so this is 32 px whatever the screen density.
        list.setPadding(32, 32, 32, 32);
        setContentView(list);
        UserManager.getInstance().post("/personal/messages", new HashMap<>(), null, Messages.class,
                new CityCallback<Messages>() {
                    @Override
                    public void onSuccess(Messages result) {
                        // A null or empty list shows no_messages; ["a", "b"] shows "a", a line
                        // break, then "b".
                        list.setText(result.messages == null || result.messages.isEmpty()
                                ? getString(R.string.no_messages) : TextUtils.join("\n", result.messages));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The error message takes the list's place; nothing retries.
                        list.setText(msg);
                    }
                });
    }

    /**
     * The answer's shape as the parser fills it; only the messages list is read.
     */
    private static class Messages {
        List<String> messages;
    }
}
