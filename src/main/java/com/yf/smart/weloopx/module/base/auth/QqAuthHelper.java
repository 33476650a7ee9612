package com.yf.smart.weloopx.module.base.auth;

import com.yf.smart.weloopx.R;
import com.yf.standin.signin.SignInService;

/** Signs in with QQ, to bind it to the account (type 1), through its sign-in service. */
public class QqAuthHelper extends WeChatAuthHelper {
    private static final QqAuthHelper INSTANCE = new QqAuthHelper();

    /**
     * Same authorize flow as WeChat. Only the sign-in service and the not-installed text differ.
     */
    private QqAuthHelper() {
        super(SignInService.QQ, R.string.qq_uninstalled);
    }

    public static QqAuthHelper getInstance() {
        return INSTANCE;
    }
}
