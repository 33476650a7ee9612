package com.yf.smart.weloopx.module.personal.presenter;

import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;

/** The Me tab as PersonalPresenter fills it. */
public interface PersonalView {
    void onDataLoaded(PersonalDataEntity data);

    /**
     * This is the number of unread messages.
     */
    void showMsgNum(int count);
}
