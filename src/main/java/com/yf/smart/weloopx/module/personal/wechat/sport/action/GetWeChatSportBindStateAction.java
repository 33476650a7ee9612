/*
 * Queries the server for the current user's bind state and stores the answer through
 * WeChatBindState. That call persists the value and posts the event the activity listens for. A
 * single shared instance and the requesting flag drop new calls while a query is in flight. Both
 * callbacks clear the flag, and an error leaves the cached state untouched.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport.action;

import com.yf.gattlib.manager.GattManager;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportStateResult;
import com.yf.smart.weloopx.core.sign.RequestSigner;
import com.yf.smart.weloopx.module.personal.wechat.sport.WeChatBindState;
import com.yf.lib.log.Logger;

public class GetWeChatSportBindStateAction extends WeChatAction {

    /**
     * Created lazily inside the synchronized getInstance, so every caller shares one flag.
     */
    private static GetWeChatSportBindStateAction instance;
    /**
     * True from sending the request until either callback runs.
     */
    private boolean requesting = false;

    private GetWeChatSportBindStateAction() {
    }

    public synchronized static GetWeChatSportBindStateAction getInstance() {
        if (instance == null) {
            instance = new GetWeChatSportBindStateAction();
        }

        return instance;
    }

    public void execute() {
        requestBindState();
    }

    private void requestBindState() {
        // A duplicate call is dropped, not queued, so it gets no separate answer.
        if (requesting) {
            return;
        }

        requesting = true;

        String uid = UserManager.getInstance().getUserId();
        String request = "uids=" + uid + "&SIGN_SALT_PLACEHOLDER";
        String sign = new RequestSigner().sign(request);
        boolean localTestServer = GattManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        UserManager.getInstance().getWeChatSportBindState(localTestServer, uid, sign, new CityCallback<WeChatSportStateResult>() {
            @Override
            public void onSuccess(WeChatSportStateResult result) {
                Logger.log("GetWeChatSportBindStateAction", "getWeChatSportBindState onJsonSuccess, " + result.getStatus());
                // Cleared before setBound, so a refresh started by a listener of the resulting
                // event is not dropped.
                requesting = false;
                // Any result that is not a success is stored as unbound, and setBound posts an
                // event even when the value did not change.
                if (result.isSuccess()) {
                    WeChatBindState.getInstance().setBound(true);
                } else {
                    WeChatBindState.getInstance().setBound(false);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Errors only release the flag; the last known state stays cached.
                requesting = false;
                Logger.log("GetWeChatSportBindStateAction", "onJsonFailure, " + errCode);
            }
        });
    }
}
