/*
 * Caches, for the whole process, whether the current user has bound WeChat sport. The value is
 * stored per user in preferences as KEY_WECHAT_BOUND, 1 or 0. isBound reloads it lazily when the
 * logged-in user changes. setBound updates the cache and the store, then announces the change with
 * a WeChatBindEvent.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport;

import com.yf.lib.bus.EventBus;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.storage.db.local.preference.UserPreferences;
import com.yf.smart.weloopx.event.third.WeChatBindEvent;

public class WeChatBindState {

    /**
     * A null value means nothing has been loaded yet.
     */
    private Boolean bound;
    private String boundUid = "";

    private WeChatBindState() {
    }

    public static WeChatBindState getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isBound() {
        // reload from the preferences when nothing is cached or the user changed
        if (bound == null || !boundUid.equalsIgnoreCase(UserManager.getInstance().getUserId())) {
            // A missing key defaults to 0, which reads as unbound; any nonzero value counts as
            // bound.
            bound = UserPreferences.getInstance(WeLoopApplication.getAppContext(), UserManager.getInstance().getUserId())
                    .getInt("KEY_WECHAT_BOUND", 0) != 0;
            boundUid = UserManager.getInstance().getUserId();
        }

        return bound;
    }

    public void setBound(boolean bound) {
        // boundUid is left as is; if it differs, the next isBound reloads from the store just
        // written for the current user and gets the same value.
        this.bound = bound;
        UserPreferences.getInstance(WeLoopApplication.getAppContext(), UserManager.getInstance().getUserId())
                .putInt("KEY_WECHAT_BOUND", bound ? 1 : 0);
        // The event is posted on every call, even when the value is unchanged;
        // SendStepToWeChatAction compares first to avoid that.
        EventBus.getInstance().post(new WeChatBindEvent(bound));
    }

    /**
     * Holder idiom: the instance is created on the first getInstance, and JVM class initialization
     * makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final WeChatBindState instance = new WeChatBindState();
    }
}
