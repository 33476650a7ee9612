/*
 * Asks the server to bind the current user id, using a signed request. On success, it sends a
 * JumpToBizProfile request to WeChat, with the server's returned data as extMsg. On any failure,
 * it posts WeChatBindEvent(false) so listeners repaint. WeChatBindState is never written here. The
 * bound flag is learned later from the state query or from step uploads.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport.action;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.gattlib.manager.GattManager;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.sign.RequestSigner;
import com.yf.smart.weloopx.event.third.WeChatBindEvent;

public class BindWeChatSportAction extends WeChatAction {

    public void execute() {
        bindAccount();
    }

    private void bindAccount() {
        String uid = UserManager.getInstance().getUserId();
        // The signed text is "uids=" plus the user id plus a fixed suffix, the same form
        // GetWeChatSportBindStateAction signs.
        String request = "uids=" + uid + "&SIGN_SALT_PLACEHOLDER";
        String sign = new RequestSigner().sign(request);
        // KEY_SERVER_ALPHA, default false, switches both the bind call and the later jump to the
        // alpha server.
        boolean localTestServer = GattManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        UserManager.getInstance().bindWeChatSport(localTestServer, uid, sign, new CityCallback<WeChatSportBindResult>() {

            @Override
            public void onSuccess(WeChatSportBindResult result) {
                Logger.info("BindWeChatSportAction", "onJsonSuccess:" + result);
                if (result.isSuccess()) {
                    // The server's data string becomes the extMsg passed to WeChat; nothing is
                    // sent to WeChat when the result is not a success.
                    jumpToBizProfile(result.getData());
                } else {
                    onBindFailed();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.info("BindWeChatSportAction", "onError errCode : " + errCode);
                onBindFailed();
            }
        });
    }

    /**
     * Only repaints listeners; since the activity re-reads the cached state, the shown state stays
     * whatever was last stored.
     */
    private void onBindFailed() {
        EventBus.getInstance().post(new WeChatBindEvent(false));
    }

    /**
     * Jumps to the WeChat official account profile
     */
    private void jumpToBizProfile(String extMsg) {
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = "WECHAT_OFFICIAL_ACCOUNT_ID";

        // This is 1 here, while OpenWeChatRankingAction sends 0 for the same account.
        req.profileType = 1;

        req.extMsg = extMsg;

        // The preference is read again at jump time, so a data string "X" is sent as "X#1" when
        // the alpha flag is set.
        boolean localTestServer = GattManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        if (localTestServer) {
            // marks the request as coming from the alpha server
            req.extMsg += "#1";
        }

        IWXAPI api = WXAPIFactory.createWXAPI(GattManager.getInstance().getContext(), WeLoopApplication.wechatAppId);

        Logger.log("BindWeChatSportAction", "JumpToBizProfile userName = " + req.toUserName
                + " ,profileType = " + req.profileType + " ,qrCode = " + req.extMsg + " ,wxAuthorize APP ID = " + WeLoopApplication.wechatAppId);
        // The request is handed to WeChat without checking the returned value, so a failed
        // hand-off goes unreported.
        api.sendReq(req);
    }
}
