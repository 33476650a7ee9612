/*
 * Builds today's per-mode totals from the activity records in the local database and hands them to
 * the SportDataView. The database read runs on an io thread and the result comes back on the main
 * thread. Each load's subscription sits in one CompositeDisposable. destroy clears it along with
 * the view, so a read still running reaches no screen.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** Today's totals per sport mode, from the records stored on the phone (the watch's syncs). */
public class SportStatisticPresenter extends BasePresenter {
    private SportDataView view;
    private final CompositeDisposable loads = new CompositeDisposable();

    public SportStatisticPresenter(SportDataView view) {
        this.view = view;
    }

    /** The rows before anything is read: each default mode with nothing done. */
    public List<SportStatisticEntity> getDefaultStatistics() {
        List<SportStatisticEntity> rows = new ArrayList<>();
        // One empty row per default mode, in DEFAULT_MODES order, so modes with no records today
        // still show.
        for (int mode : SportStatisticEntity.DEFAULT_MODES) {
            rows.add(new SportStatisticEntity(mode));
        }
        return rows;
    }

    public void loadStatistics() {
        refreshStatistics();
    }

    public void refreshStatistics() {
        // Unlike the banners, every call reads the database again; loadStatistics does the same as
        // a refresh.
        loads.add(Observable.fromCallable(this::readToday)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> {
                    if (view != null) {
                        view.showSportStatistics(rows);
                    }
                }, e -> {
                    if (view != null) {
                        // Read failures carry code -1; a null exception message shows as the text
                        // null.
                        view.showErrorCode(-1, String.valueOf(e.getMessage()));
                    }
                }));
    }

    private List<SportStatisticEntity> readToday() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // Both bounds are in seconds: the day's start, with hour, minute and second set to zero,
        // and the same time one day later.
        long start = day.getTimeInMillis() / 1000;
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Insertion order keeps the default modes first, then any other mode in the order its
        // first record is met.
        Map<Integer, SportStatisticEntity> rows = new LinkedHashMap<>();
        for (SportStatisticEntity row : getDefaultStatistics()) {
            rows.put(row.getMode(), row);
        }
        for (ActivityEntity a : DbManager.getActivityDao().queryByRange(start, day.getTimeInMillis() / 1000)) {
            SportStatisticEntity row = rows.get(a.getMode());
            if (row == null) {
                rows.put(a.getMode(), row = new SportStatisticEntity(a.getMode()));
            }
            row.add(a.getSportDurationInSecond(), a.getDistance(), a.getCalorie());
        }
        return new ArrayList<>(rows.values());
    }

    public void destroy() {
        view = null;
        loads.clear();
    }
}
