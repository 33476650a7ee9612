/*
 * Starts a sign-in with the app this instance was made for, and shows its text when
 * SignInService.authorize returns false. The shared instance uses WeChat; the package-private
 * constructor lets a subclass choose another app and text.
 */
package com.yf.smart.weloopx.module.base.auth;

import android.app.Activity;
import android.widget.Toast;

import com.yf.smart.weloopx.R;
import com.yf.standin.signin.SignInService;

/** Signs in with WeChat, to bind it to the account (type 1), through its sign-in service. */
public class WeChatAuthHelper {
    private static final WeChatAuthHelper INSTANCE = new WeChatAuthHelper(SignInService.WECHAT, R.string.wechat_uninstalled);
    private final String app;
    private final int missingText;

    WeChatAuthHelper(String app, int missingText) {
        this.app = app;
        this.missingText = missingText;
    }

    public static WeChatAuthHelper getInstance() {
        return INSTANCE;
    }

    public void authorize(Activity activity, int type) {
        if (!SignInService.authorize(activity, app, type)) {
            Toast.makeText(activity, missingText, Toast.LENGTH_SHORT).show();
        }
    }
}
