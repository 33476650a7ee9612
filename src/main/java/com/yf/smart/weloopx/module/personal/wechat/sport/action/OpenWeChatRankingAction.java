/*
 * Opens the WeChat official account profile with profileType 0 and no extMsg. It makes no server
 * call and does not check whether WeChat accepted the request.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport.action;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.gattlib.manager.GattManager;
import com.yf.smart.weloopx.app.WeLoopApplication;

public class OpenWeChatRankingAction extends WeChatAction {

    public void execute() {
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = "WECHAT_OFFICIAL_ACCOUNT_ID";

        req.profileType = 0;
        IWXAPI api = WXAPIFactory.createWXAPI(GattManager.getInstance().getContext(), WeLoopApplication.wechatAppId);

        api.sendReq(req);
    }
}
