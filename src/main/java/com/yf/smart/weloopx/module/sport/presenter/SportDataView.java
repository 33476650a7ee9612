/*
 * What BannerPresenter and SportStatisticPresenter call on the sport tab: banners, today's
 * per-mode totals, or an error code with its message.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.util.List;

/** The sport tab as its presenters see it. */
public interface SportDataView {
    void showBanners(List<BannerEntity> banners);

    void showSportStatistics(List<SportStatisticEntity> statistics);

    void showErrorCode(int errorCode, String message);
}
