/*
 * Fetches statistics for a StatisticsView by two paths that both end in onDataLoaded. One is a
 * single Rx request that runs StatisticsRequest on the IO scheduler and delivers on the main
 * thread. The other is a java.util.Observer registration with AppInitializer, whose update
 * forwards any non-null entity. register and unregister must be paired with the view's lifecycle,
 * and refresh detaches before clearing.
 */
package com.yf.smart.weloopx.module.statistic.presenter;

import com.yf.lib.util.net.NetworkException;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.AppInitializer;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.statistic.request.StatisticsRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Observer;

public class StatisticsPresenter extends BasePresenter implements Observer {
    private StatisticsView view;

    public StatisticsPresenter(StatisticsView view) {
        this.view = view;
    }

    public void register() {
        AppInitializer.getInstance().register(this);
    }

    public void unregister() {
        AppInitializer.getInstance().unregister(this);
    }

    @Override
    public void update(java.util.Observable observable, Object o) {
        if (o != null) {
            view.onDataLoaded((StatisticsEntity) o);
        }
    }

    /**
     * After this the presenter stays detached until register is called again.
     */
    public void refresh() {
        unregister();
        AppInitializer.getInstance().clear();
    }

    public void loadStatistics(StatisticsType type,
                               String start,
                               String end) {
        // A null type is dropped silently: the view gets neither callback.
        if (type == null) {
            return;
        }

        // The request runs off the main thread and its callbacks return on the main thread, so the
        // view may touch widgets directly.
        Observable.create(new StatisticsRequest(type, start, end))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<StatisticsEntity>() {
            @Override
            public void onNext(StatisticsEntity data) {
                if (data != null) {
                    view.onDataLoaded(data);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    // An error other than a NetworkException has no code of its own: -1.
                    view.onError(throwable instanceof NetworkException ? ((NetworkException) throwable).getCode() : -1);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
