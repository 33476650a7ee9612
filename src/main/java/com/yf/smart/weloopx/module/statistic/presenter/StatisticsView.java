/*
 * Callbacks through which the presenter hands loaded statistics or error codes to the screen.
 */
package com.yf.smart.weloopx.module.statistic.presenter;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;

public interface StatisticsView {
    void onDataLoaded(StatisticsEntity result);
    void onError(int code);

}
