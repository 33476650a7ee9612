/*
 * Thin layer between the activity and the WeChat sport actions. isBound reads the shared cache.
 * openRanking and startBindAction build a new action for each call. refreshBindState reuses the
 * singleton state action, so overlapping refreshes collapse into one request.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport;

import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.personal.wechat.sport.action.BindWeChatSportAction;
import com.yf.smart.weloopx.module.personal.wechat.sport.action.GetWeChatSportBindStateAction;
import com.yf.smart.weloopx.module.personal.wechat.sport.action.OpenWeChatRankingAction;

public class WeChatSportService extends BasePresenter {

    public boolean isBound() {
        return WeChatBindState.getInstance().isBound();
    }

    public void openRanking() {
        new OpenWeChatRankingAction().execute();
    }

    public void startBindAction() {
        new BindWeChatSportAction().execute();
    }

    public void refreshBindState() {
        GetWeChatSportBindStateAction.getInstance().execute();
    }
}
