package com.yf.smart.weloopx.core.model;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.statistic.date.StatisticsDateUtil;
import com.yf.smart.weloopx.module.statistic.request.StatisticsRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.schedulers.Schedulers;

/**
 * The statistics loaded in this run, by level and first date: each one loaded is pushed to the
 * registered observers (the statistics screens). init() loads the current week, month and year.
 */
public class AppInitializer extends Observable {
    private static final AppInitializer INSTANCE = new AppInitializer();
    /**
     * Keys have the form "level/firstDate", for example level 2 with first date x gives "2/x"; get
     * and put must build them the same way.
     */
    private final Map<String, StatisticsEntity> statistics = new HashMap<>();

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void init() {
        Calendar today = Calendar.getInstance();
        for (StatisticsType type : StatisticsType.values()) {
            // One request per statistics type for the period holding today (offset 0), run on an
            // IO thread; failures are only logged.
            io.reactivex.Observable.create(new StatisticsRequest(type, StatisticsDateUtil.getStartDate(today, type, 0),
                    StatisticsDateUtil.getEndDate(today, type, 0)))
                    .subscribeOn(Schedulers.io())
                    .subscribe(entity -> { }, e -> Logger.warn("AppInitializer", "statistics " + type + ": " + e));
        }
    }

    /**
     * Null when that period has not been loaded.
     */
    public synchronized StatisticsEntity get(int level, String firstDate) {
        return statistics.get(level + "/" + firstDate);
    }

    public void put(StatisticsEntity entity) {
        synchronized (this) {
            statistics.put(entity.getDateLevel() + "/" + entity.getFirstDate(), entity);
            // Without setChanged, notifyObservers sends nothing.
            setChanged();
        }
        // Observers are called outside the lock, on the thread that called put.
        notifyObservers(entity);
    }

    public void register(Observer observer) {
        addObserver(observer);
    }

    public void unregister(Observer observer) {
        deleteObserver(observer);
    }

    /** Forgets what was loaded (the records changed); observers are told with null. */
    public void clear() {
        synchronized (this) {
            statistics.clear();
            setChanged();
        }
        // null tells observers to drop what they show.
        notifyObservers(null);
    }
}
