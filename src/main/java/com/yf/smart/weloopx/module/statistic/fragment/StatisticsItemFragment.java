/*
 * Shows one chart page for a statistics type and a period offset. newInstance stores both in the
 * arguments. onCreate anchors a calendar at now, or at the registration date if that is later, and
 * creates a presenter except for offset 1. onCreateView inflates once, then loadChart sizes the
 * chart, registers the presenter and requests the period's data. onDataLoaded draws only results
 * whose first date and level match this page, since registered results can belong to other pages.
 */
package com.yf.smart.weloopx.module.statistic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.util.DurationFormatter;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.util.ErrorMessageUtil;
import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.statistic.date.StatisticsDateUtil;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsPresenter;
import com.yf.smart.weloopx.module.statistic.presenter.StatisticsView;
import com.yf.smart.weloopx.module.statistic.widget.StatisticsChartView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class StatisticsItemFragment extends BaseFragment implements StatisticsView {
    private View rootView;
    private StatisticsChartView chartView;

    /**
     * Used only when neither arguments nor saved state provide a type.
     */
    private StatisticsType statisticsType = StatisticsType.MOTION_WEEK;

    /**
     * Offset 1 marks a page that never loads data and keeps an empty chart.
     */
    private int offset = 1;
    private StatisticsPresenter presenter;
    private Calendar calendar;

    public static StatisticsItemFragment newInstance(int offset, StatisticsType statisticsType) {
        StatisticsItemFragment f = new StatisticsItemFragment();

        Bundle args = new Bundle();
        // These keys must match the ones read by loadArguments and written by onSaveInstanceState.
        args.putInt("offset", offset);
        args.putSerializable("type", statisticsType);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("ItemFragment", "onCreate");
        Bundle args = getArguments();
        // Arguments replace any saved state here, so the creation arguments win in onCreate.
        if (args != null) {
            savedInstanceState = args;
        }

        // Every date bound on this page is computed from this calendar. A registration date that
        // cannot be parsed leaves it at now.
        calendar = Calendar.getInstance();
        try {
            Date registerDate = DurationFormatter.parse(UserManager.getInstance().getRegisterDate(), "yyyy-MM-dd");
            if (calendar.getTime().before(registerDate)) {
                calendar.setTime(registerDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        loadArguments(savedInstanceState);

        // No presenter is created for offset 1, and loadChart returns early for the
        // same offset, so presenter is only used when it exists.
        if (offset == 1)    {
            return;
        }

        presenter = new StatisticsPresenter(this);
    }

    private void loadArguments(Bundle savedInstanceState)   {
        if (savedInstanceState == null)  {
            Logger.log("ItemFragment", "arg is null");
            return;
        }

        // A missing "offset" key reads as 0, not as the default 1.
        offset = savedInstanceState.getInt("offset");
        statisticsType = (StatisticsType) savedInstanceState.getSerializable("type");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.log("ItemFragment", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putInt("offset", offset);
        outState.putSerializable("type", statisticsType);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.log("ItemFragment", "onActivityCreated");
        // Runs after onCreate; when saved state exists, its values override those read from the
        // arguments.
        loadArguments(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("ItemFragment", "onCreateView");

        loadArguments(savedInstanceState);


        // The root view is kept after onDestroyView, so a recreated view reuses the same chart,
        // while loadChart and registration still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.statistics_item, container, false);
            chartView = rootView.findViewById(R.id.chart);
        }

        loadChart();
        return rootView;
    }

    private void loadChart() {
        if (offset == 1)    {
            Logger.log("ItemFragment", "start date or end date is empty");

            return;
        }

        // totalItemCount sizes the axis for the full period, while itemCount may be smaller for
        // the current period.
        int totalItemCount = StatisticsDateUtil.getItemCount(calendar, statisticsType, offset);
        String start = StatisticsDateUtil.getStartDate(calendar, statisticsType, offset);
        String end = StatisticsDateUtil.getEndDate(calendar, statisticsType, offset);
        int maxY = getMaxY();
        // The current period only shows items up to today
        int itemCount = totalItemCount;
        if (StatisticsDateUtil.isInRange(start, end)) {
            itemCount = countItems(start);
        }

        chartView.setItemsCount(itemCount);
        chartView.setup(totalItemCount, statisticsType, maxY);
        if (statisticsType.isMotion()) {
            chartView.showMotion();
        } else {
            chartView.showSleep();
        }

        // Registering before the request lets results pushed through AppInitializer reach this
        // page as well as the direct request's result.
        presenter.register();
        presenter.loadStatistics(statisticsType, start, end);
    }

    /**
     * Counts slots from start through today inclusive by subtracting one date field. Level 4:
     * start in January, today in March gives 3 - 1 + 1 = 3. Otherwise Joda numbers Monday as 1, so
     * a week starting Monday with today Thursday gives 4 - 1 + 1 = 4.
     */
    private int countItems(String start) {
        LocalDate end_ = LocalDate.now();
        LocalDate start_ = new LocalDate(start);

        int level = statisticsType.getLevel();
        if (level == 4) {
            return end_.monthOfYear().get()
                    - start_.monthOfYear().get() + 1;
        }

        if (level == 3) {
            return end_.dayOfMonth().get()
                    - start_.dayOfMonth().get() + 1;
        }

        return end_.dayOfWeek().get()
                - start_.dayOfWeek().get() + 1;
    }

    /**
     * Initial y ceiling before data arrives: 18000 for level-4 motion, 25000 for other motion, 100
     * otherwise. Motion data later replaces it in onDataLoaded.
     */
    private int getMaxY() {
        if (statisticsType.isMotion()) {
            if (statisticsType.getLevel() == 4) {
                return 18000;
            }

            return 25000;
        }

        return 100;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Offset 1 pages never created a presenter.
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public void onDataLoaded(StatisticsEntity result) {
        String start = StatisticsDateUtil.getStartDate(calendar, statisticsType, offset);
        // Rejects results for another period or level, which arrive because all registered
        // presenters receive the same updates.
        if (result == null || !(result.getFirstDate().equals(start)) || (result.getDateLevel() != statisticsType.getLevel()))    {
            return;
        }

        if (statisticsType.isMotion()) {
            List<MotionItemEntity> items = result.getMotionItemList();
            // An empty list leaves the chart as loadChart set it up.
            if (items == null || items.isEmpty()) {
                return;
            }

            // The ceiling is taken from the data before the items are set, so the bars scale to
            // it.
            chartView.setMaxY(result.getMotionDetailEntity().getMaxHighValue());
            chartView.setMotionItems(items);
            chartView.showMotion();
        } else {
            List items = result.getScoreDetail();
            if (items == null || items.isEmpty()) {
                return;
            }

            chartView.setSleepItems(items);
            chartView.showSleep();
        }
    }

    @Override
    public void onError(int code) {
        String message = ErrorMessageUtil.getMessage(getActivity(), code, null);
        // Codes without a message show no toast.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }
}
