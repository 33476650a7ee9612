/*
 * Builds its list once in onCreate from every stored activity record whose mode matches the
 * intent's; a tap, or the first entry on start, goes to loadDetail. loadDetail runs
 * GetSportDetailAction on an io thread and delivers to showDetail on the main thread, keeping only
 * the latest load alive. showDetail writes the summary; for a swim it makes sure the lap page
 * exists and posts an UpdateFragmentEvent with the new detail.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.lib.bus.EventBus;
import com.yf.lib.sport.action.GetSportDetailAction;
import com.yf.lib.sport.action.GetSportDetailAction.SportDataState;
import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.util.DurationFormatter;
import com.yf.lib.util.net.NetworkException;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailViewEntity;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.fragment.SwimLapFragment;
import com.yf.smart.weloopx.util.ErrorMessageUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The records of one sport mode (extra "W4Label.Mode"), newest first, and the detail of the one
 * chosen: read from its stored block, or from the server when the phone has none. A swim shows
 * its laps on the swim lap page.
 */
public class SportRecordActivity extends BaseActivity {
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";
    /**
     * 0 when the extra is missing.
     */
    private int mode;
    /**
     * Parallel to the list's labels: row i of the list is records.get(i).
     */
    private final List<ActivityEntity> records = new ArrayList<>();
    private TextView detailView;
    /**
     * The load in flight; it is disposed before a new one starts and in onDestroy.
     */
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_record);
        mode = getIntent().getIntExtra("W4Label.Mode", 0);
        setTitle(SportStatisticEntity.getModeName(mode));
        detailView = findViewById(R.id.tvSportDetail);
        List<String> labels = new ArrayList<>();
        // Reads every record, over the whole range 0 to Long.MAX_VALUE, and filters by mode here.
        for (ActivityEntity a : DbManager.getActivityDao().queryByRange(0, Long.MAX_VALUE)) {
            if (a.getMode() == mode) {
                // Inserting both at index 0 reverses the query's order and keeps records and
                // labels at matching indexes.
                records.add(0, a);
                labels.add(0, DurationFormatter.formatSeconds(TIME_PATTERN, a.getStartTimestampInSecond()));
            }
        }
        ListView list = findViewById(R.id.lvSportRecords);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> loadDetail(records.get(position)));
        if (records.isEmpty()) {
            detailView.setText(R.string.no_sport_record);
        } else {
            // The first entry's detail loads at once, so the screen opens on a detail rather than
            // an empty area.
            loadDetail(records.get(0));
        }
    }

    private void loadDetail(ActivityEntity activity) {
        // The state given to the action depends only on whether a TYPE_SPORT_DATA block exists for
        // the record's uuid.
        SportDataState state = DbManager.getBlockDao().query(activity.getUuid(), BlockEntity.TYPE_SPORT_DATA) != null
                ? SportDataState.NoSportDataHead : SportDataState.NormalSportData;
        if (loading != null) {
            // Disposing the earlier load keeps its late answer from overwriting the detail of a
            // later pick.
            loading.dispose();
        }
        loading = Observable.create(new GetSportDetailAction(activity, state))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDetail, e -> showToast(ErrorMessageUtil.getMessage(this,
                        e instanceof NetworkException ? ((NetworkException) e).getCode() : -1, e.getMessage())));
    }

    private void showDetail(SportDataEntity data) {
        SportDetailViewEntity entity = new SportDetailViewEntity(data);
        ActivityEntity a = entity.getActivity();
        // Start time, duration, distance divided by 1000 as a float, and calories fill the
        // sport_detail string.
        detailView.setText(getString(R.string.sport_detail,
                DurationFormatter.formatSeconds(TIME_PATTERN, a.getStartTimestampInSecond()),
                DurationFormatter.formatDuration(a.getSportDurationInSecond()), a.getDistance() / 1000f, a.getCalorie()));
        if (mode != SportStatisticEntity.MODE_SWIM) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        // The lap page is added only the first time; later swims reuse it.
        if (fm.findFragmentById(R.id.flSportPage) == null) {
            fm.beginTransaction().add(R.id.flSportPage, SwimLapFragment.newInstance(entity)).commit();
            // Runs the commit at once, so the fragment is in place before the event is posted.
            fm.executePendingTransactions();
        }
        // Posted for every swim detail, the first included, so the page shows the latest pick.
        EventBus.getInstance().post(new UpdateFragmentEvent(entity));
    }

    @Override
    protected void onDestroy() {
        if (loading != null) {
            // Disposing keeps a late answer from reaching showDetail after the activity is gone.
            loading.dispose();
        }
        super.onDestroy();
    }
}
