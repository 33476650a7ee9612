/*
 * Shows one statistics period. The type (week, month or year) and an offset pick the period, and
 * StatisticsDateUtil turns them into a start date. A child page fragment draws the period and the
 * summary grid shows its totals. Totals arrive through update, both from the AppInitializer cache
 * when the period changes and as this fragment's Observer registration, which lasts from
 * onCreateView to onDestroyView. Each click changes the type or the offset and redraws everything
 * through show.
 */
package com.yf.smart.weloopx.module.statistic.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.AppInitializer;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.module.statistic.adapter.StatisticsSummaryAdapter;
import com.yf.smart.weloopx.module.statistic.date.StatisticsDateUtil;
import com.yf.smart.weloopx.module.statistic.request.StatisticsRequest;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.schedulers.Schedulers;

/**
 * The statistics tab: week, month or year, paged back from the current one, each period's chart
 * page and the summary grid of its totals.
 */
public class StatisticsFragment extends BaseFragment implements Observer {
    /**
     * Index i selects StatisticsType.values()[i], so these ids must follow the order of the enum's
     * first three constants.
     */
    private static final int[] TYPE_IDS = {R.id.tvWeek, R.id.tvMonth, R.id.tvYear};
    private StatisticsType type = StatisticsType.MOTION_WEEK;
    /**
     * 0 is the current period and each step back is -1. tvNext is enabled only below 0, so the
     * buttons never move the offset above 0.
     */
    private int offset;
    /**
     * Start date of the period on screen; update compares each answer's first date with it to drop
     * answers for a period no longer shown.
     */
    private String start;
    private View root;
    private StatisticsSummaryAdapter summary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_statistics, container, false);
        for (int i = 0; i < TYPE_IDS.length; i++) {
            StatisticsType t = StatisticsType.values()[i];
            root.findViewById(TYPE_IDS[i]).setOnClickListener(v -> {
                type = t;
                // A new type starts again at its current period.
                offset = 0;
                show();
            });
        }
        root.findViewById(R.id.tvPrevious).setOnClickListener(v -> {
            offset--;
            show();
        });
        root.findViewById(R.id.tvNext).setOnClickListener(v -> {
            offset++;
            show();
        });
        summary = new StatisticsSummaryAdapter(getActivity());
        ((GridView) root.findViewById(R.id.gvSummary)).setAdapter(summary);
        AppInitializer.getInstance().register(this);
        show();
        return root;
    }

    @Override
    public void onDestroyView() {
        AppInitializer.getInstance().unregister(this);
        super.onDestroyView();
    }

    private void show() {
        Calendar today = Calendar.getInstance();
        start = StatisticsDateUtil.getStartDate(today, type, offset);
        ((TextView) root.findViewById(R.id.tvPeriod)).setText(type == StatisticsType.MOTION_YEAR ? StatisticsDateUtil.formatYear(start)
                : type == StatisticsType.MOTION_MONTH ? StatisticsDateUtil.formatYearMonth(start)
                : StatisticsDateUtil.formatRange(start, StatisticsDateUtil.getEndDate(today, type, offset)));
        root.findViewById(R.id.tvNext).setEnabled(offset < 0);
        for (int i = 0; i < TYPE_IDS.length; i++) {
            root.findViewById(TYPE_IDS[i]).setSelected(StatisticsType.values()[i] == type);
        }
        // Empties the grid first so the previous period's totals don't stay on screen while this
        // one loads.
        summary.setValues(new SparseArray<>());
        // The observable is null here, so a period not yet cached leaves the grid empty instead of
        // starting a reload.
        update(null, AppInitializer.getInstance().get(type.getLevel(), start));
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flStatisticsPage, StatisticsItemFragment.newInstance(offset, type)).commit();
    }

    /**
     * Statistics loaded for a period: the grid shows the totals of the period on screen. Null from
     * AppInitializer (cleared: the records changed) loads the period on screen again, whose answer
     * comes back here.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data == null && observable != null) {
            // The emitted entity is ignored by this subscriber; the grid is filled only through
            // update calls.
            io.reactivex.Observable.create(new StatisticsRequest(type, start,
                    StatisticsDateUtil.getEndDate(Calendar.getInstance(), type, offset)))
                    .subscribeOn(Schedulers.io())
                    .subscribe(entity -> { }, e -> Logger.warn("StatisticsFragment", "reload: " + e));
            return;
        }
        if (!(data instanceof StatisticsEntity)) {
            return;
        }
        StatisticsEntity entity = (StatisticsEntity) data;
        StatisticsEntity.MotionDetail detail = entity.getMotionDetailEntity();
        // Answers for another level or start date are dropped, for example a month's totals
        // arriving after the user switched to week.
        if (detail == null || entity.getDateLevel() != type.getLevel() || !start.equals(entity.getFirstDate())) {
            return;
        }
        SparseArray<String> values = new SparseArray<>();
        values.put(0, String.valueOf(detail.getReachDays()));
        values.put(1, String.valueOf(detail.getDailySteps()));
        values.put(2, String.valueOf(detail.getDailyCalorie()));
        values.put(3, String.valueOf(detail.getSportCount()));
        values.put(4, DurationFormatter.formatDuration(detail.getSportDuration()));
        // Cell 5 stays empty unless sport calories are above zero.
        if (detail.getSportCalorie() > 0) {
            values.put(5, String.valueOf(detail.getSportCalorie()));
        }
        summary.setValues(values);
    }
}
