/*
 * Fetches the Me tab's data and unread count with two independent posts through UserManager, and
 * hands each answer to the PersonalView given at construction. release clears the view, and each
 * success callback checks it first. Errors are only logged and the view is not told. The two
 * character checks delegate to AccountInfoPresenter.
 */
package com.yf.smart.weloopx.module.personal.presenter;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoPresenter;

import java.util.HashMap;

/** Loads the Me tab's data and the unread message count from the server. */
public class PersonalPresenter {
    /**
     * Not final: it becomes null on release, which is how the callbacks tell that the screen is
     * gone.
     */
    private PersonalView view;

    public PersonalPresenter(PersonalView view) {
        this.view = view;
    }

    /** Answers that arrive afterwards are dropped. */
    public void release() {
        view = null;
    }

    /** A half of a character made of two chars (an emoji). */
    public boolean isEmojiChar(char c) {
        return AccountInfoPresenter.isLongChar(c);
    }

    /** A Chinese character, which counts double in a nickname. */
    public boolean isChinese(String text) {
        return AccountInfoPresenter.isDoubleWidth(text);
    }

    public void loadPersonalData() {
        // Posts an empty body; the answer is parsed as PersonalDataEntity.
        UserManager.getInstance().post("/personal/data", new HashMap<>(), null, PersonalDataEntity.class,
                new CityCallback<PersonalDataEntity>() {
                    @Override
                    public void onSuccess(PersonalDataEntity result) {
                        if (view != null) {
                            view.onDataLoaded(result);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Failure leaves the tab as it was; only the log records the code and
                        // message.
                        Logger.warn("PersonalPresenter", "loadPersonalData: " + code + " " + msg);
                    }
                });
    }

    public void loadMessageNum() {
        // Runs apart from loadPersonalData, so the two answers may arrive in either order.
        UserManager.getInstance().post("/personal/messageCount", new HashMap<>(), null, MessageCount.class,
                new CityCallback<MessageCount>() {
                    @Override
                    public void onSuccess(MessageCount result) {
                        if (view != null) {
                            view.showMsgNum(result.count);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Logger.warn("PersonalPresenter", "loadMessageNum: " + code + " " + msg);
                    }
                });
    }

    /** The number of unread messages. */
    private static class MessageCount {
        int count;
    }
}
