/*
 * Emits one StatisticsEntity for a period and completes, or fails with a NetworkException carrying
 * the server's code and message. A cache hit in AppInitializer is emitted at once on the
 * subscribing thread. Otherwise the level, startDate and endDate go to the server.
 */
package com.yf.smart.weloopx.module.statistic.request;

import com.yf.lib.util.net.NetworkException;
import com.yf.smart.weloopx.core.model.AppInitializer;
import com.yf.smart.weloopx.core.model.CityCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The statistics of one period ("yyyy-MM-dd" start and end): those already loaded in this run, else
 * the server's, which are then kept in AppInitializer. Errors come as NetworkException.
 */
public class StatisticsRequest implements ObservableOnSubscribe<StatisticsEntity> {
    private final StatisticsType type;
    private final String start;
    private final String end;

    public StatisticsRequest(StatisticsType type, String start, String end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    @Override
    public void subscribe(ObservableEmitter<StatisticsEntity> emitter) {
        // The cache is looked up by level and start date only; the end date plays no part in a
        // hit.
        StatisticsEntity loaded = AppInitializer.getInstance().get(type.getLevel(), start);
        if (loaded != null) {
            emitter.onNext(loaded);
            emitter.onComplete();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The level is sent as its number, and the dates are sent as given.
        params.put("level", String.valueOf(type.getLevel()));
        params.put("startDate", start);
        params.put("endDate", end);
        UserManager.getInstance().post("/sport/statistics", params, null, StatisticsEntity.class,
                new CityCallback<StatisticsEntity>() {
                    @Override
                    public void onSuccess(StatisticsEntity result) {
                        // Stored before emitting, so a lookup made by a subscriber already finds
                        // it.
                        AppInitializer.getInstance().put(result);
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // No value or completion follows an error, and nothing is cached.
                        emitter.onError(new NetworkException(code, msg));
                    }
                });
    }
}
