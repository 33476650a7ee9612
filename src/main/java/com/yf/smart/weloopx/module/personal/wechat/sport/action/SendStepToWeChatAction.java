/*
 * Uploads a step total for the current user, but only when the sync that produced it started on
 * today's date. The server's answer also serves as a bind check. Success marks the user bound and
 * failure marks them unbound. WeChatBindState is written only when its value differs, so a
 * WeChatBindEvent is posted only on a real change. Network errors are just logged.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport.action;

import com.yf.gattlib.manager.GattManager;
import com.yf.lib.util.DurationFormatter;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.sign.RequestSigner;
import com.yf.smart.weloopx.module.personal.wechat.sport.WeChatBindState;

public class SendStepToWeChatAction extends WeChatAction {

    /**
     * The step total
     */
    private int step;
    /**
     * The start time of sync task.
     */
    private long startTime;

    /**
     * startTime is in milliseconds; it is divided by 1000 before formatting and before being sent.
     */
    public SendStepToWeChatAction(long startTime, int step) {
        this.startTime = startTime;
        this.step = step;
    }

    public void execute() {
        sendStep();
    }

    private void sendStep() {
        // Late data is dropped silently: a sync started at 23:59 and sent at 00:01 the next day
        // gives two different dates and sends nothing.
        if (!isSameDay()) return;
        String uid = UserManager.getInstance().getUserId();
        // Unlike the bind and state requests, the signed text carries the step value before the
        // uids field.
        String request = "step=" + step + "&uids=" + uid + "&SIGN_SALT_PLACEHOLDER";
        String sign = new RequestSigner().sign(request);
        boolean localTestServer = GattManager.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        UserManager.getInstance().sendWeChatSportStep(localTestServer, uid, step, sign, startTime / 1000, new CityCallback<WeChatSportBindResult>() {
            @Override
            public void onSuccess(WeChatSportBindResult result) {
                Logger.log("SendStepToWeChatAction", step + ", onJsonSuccess, " + result);
                if (result.isSuccess()) {
                    if (!WeChatBindState.getInstance().isBound()) {
                        WeChatBindState.getInstance().setBound(true);
                    }
                } else {
                    if (WeChatBindState.getInstance().isBound()) {
                        WeChatBindState.getInstance().setBound(false);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.log("SendStepToWeChatAction", " onError, " + step + " ,errCode = " + errCode);
            }

        });
    }

    private boolean isSameDay() {
        // Both times are turned into seconds and formatted with the same day pattern, so only the
        // calendar day is compared, not the hour.
        String startSyncDate = DurationFormatter.formatSeconds(DurationFormatter.DAY_FORMAT, startTime / 1000);
        String syncWeChatDate = DurationFormatter.formatSeconds(DurationFormatter.DAY_FORMAT, System.currentTimeMillis() / 1000);
        if (!startSyncDate.equalsIgnoreCase(syncWeChatDate)) {
            Logger.info("SendStepToWeChatAction", "startSyncDate = " + startSyncDate +
                    ", syncWeChatDate = " + syncWeChatDate + ", ignore");
            return false;
        }
        return true;
    }
}
