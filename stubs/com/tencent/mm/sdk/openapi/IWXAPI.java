package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;

/** Stand-in for the old WeChat SDK (not served): the app's handle on the WeChat app, see WXAPIFactory. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when WeChat isn't there. */
    boolean sendReq(JumpToBizProfile.Req req);
}
