package com.yf.smart.weloopx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.task.impl.ReadBlobTask;
import com.yf.lib.bus.EventBus;
import com.yf.lib.sport.action.ParseSportTask;
import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4SportDataPackage;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.base.action.ActionDispatcher;
import com.yf.smart.weloopx.module.base.action.ActionEvent;
import com.yf.smart.weloopx.module.base.action.SyncListener;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;
import com.yf.smart.weloopx.module.statistic.widget.StatisticsChartView;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Sport records from the watch, the sport tab's totals, record details, swim laps, statistics. */
public class SportTest extends AppTestBase {
    /** Noon today: the records of "today" stay on today at any hour the tests run. */
    private static final long NOON = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        signUp();
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
        RxJavaPlugins.reset();
    }

    @Subscribe
    public void onSynced(SyncDataSuccessEvent event) {
        events.add(event);
    }

    private static byte[] record(int mode, long start, int span, int distance, int... laps) {
        W4ActivityEntity a = new W4ActivityEntity();
        a.setMode(mode);
        a.setStartTimestampInSecond(start);
        a.setEndTimestampInSecond(start + span);
        a.setSportDurationInSecond(span);
        a.setDistance(distance);
        a.setCalorie(distance / 20);
        List<LapSpeedEntity> lapList = new ArrayList<>();
        for (int i = 0; i < laps.length; i += 2) {
            lapList.add(new LapSpeedEntity(laps[i], laps[i + 1]));
        }
        return W4SportDataPackage.pack(a, lapList);
    }

    /** Stores records as a sync does, then uploads them with a sync that doesn't read the watch. */
    private void storeAndUpload(byte[]... records) {
        for (byte[] r : records) {
            new ParseSportTask(true, true).apply(r);
        }
        ActionDispatcher.getInstance().dispatch(new ActionEvent().setSyncEnabled(false));
        idle();
    }

    /** Waits for a condition that a thread of the Bluetooth or HTTP library brings about. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle();
            Thread.sleep(5);
        }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void syncStoresTheWatchRecordsAndTodaysTotalsShow() throws Exception {
        StandInWatch watch = new StandInWatch("AA:BB:CC:DD:EE:01", "WeLoop W1").start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] r : Arrays.asList(record(0x01, NOON - 7200, 1800, 5000), record(0x01, NOON - 3600, 100, 300),
                record(0x0A, NOON - 600, 300, 100, 60, 30, 70, 40))) {
            out.write(r, 0, r.length);
        }
        watch.blobs.put(ReadBlobTask.KIND_SPORT, out.toByteArray());
        int[] exits = new int[1];
        SyncListener listener = new SyncListener() {
            @Override
            public void onSyncDataExit(int lastSummaryDaySeq, int lastDetailMinuteSeq) {
                exits[0]++;
            }

            @Override
            public void onSyncProgress(int step, int current, int total) {
            }
        };

        // No watch connected: the sync ends without data.
        ActionDispatcher.getInstance().start(new ActionEvent(), listener);
        settle();
        assertEquals(1, exits[0]);
        assertTrue(events.isEmpty());

        DeviceManager.getInstance().connect(watch.address, "WeLoop W1");
        await(() -> DeviceManager.getInstance().getDeviceInfo().isInstalled());
        ActionDispatcher.getInstance().start(new ActionEvent(), listener);
        await(() -> exits[0] == 2);
        assertEquals(2, exits[0]);
        assertEquals(1, events.size());
        assertTrue(DbManager.getActivityDao().queryNotUploaded().isEmpty());
        DeviceManager.getInstance().disconnect();
        settle();

        // The sport tab of the main screen shows today's totals per mode.
        MainEntryActivity main = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
        idle();
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.vgSportStatistic);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The 100 s run was too short to keep.
        assertEquals("Run: 1 times, 30:00, 5.00 km, 250 kcal", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Swim: 1 times, 5:00, 0.10 km, 5 kcal", ((TextView) rows.getChildAt(1)).getText().toString());
    }

    @Test
    public void recordDetailComesFromTheStoreElseFromTheServer() throws Exception {
        storeAndUpload(record(0x01, NOON - 7200, 1800, 5000));
        Intent intent = new Intent().putExtra("W4Label.Mode", 0x01);
        SportRecordActivity screen = Robolectric.buildActivity(SportRecordActivity.class, intent).setup().get();
        idle();
        assertTrue(text(screen, R.id.tvSportDetail).contains("30:00, 5.00 km, 250 kcal"));

        DbManager.getDatabase().delete("block", null, null);
        SportRecordActivity fromServer = Robolectric.buildActivity(SportRecordActivity.class, intent).setup().get();
        await(() -> text(fromServer, R.id.tvSportDetail).contains("km"));
        assertTrue(text(fromServer, R.id.tvSportDetail).contains("30:00, 5.00 km, 250 kcal"));

        // Neither the phone nor the server has the record's detail.
        new ParseSportTask(true, true).apply(record(0x01, NOON - 3600, 600, 1000));
        DbManager.getDatabase().delete("block", null, null);
        SportRecordActivity missing = Robolectric.buildActivity(SportRecordActivity.class, intent).setup().get();
        await(() -> toast() != null);
        assertEquals("buffer can not empty", toast());
        assertNull(DbManager.getBlockDao().query(DbManager.getActivityDao().queryByStartTime(NOON - 3600).getUuid(), 102));
    }

    @Test
    public void swimLapsAreTotalled() {
        new ParseSportTask(true, true).apply(record(0x0A, NOON - 600, 300, 100, 60, 30, 70, 40));
        SportRecordActivity screen = Robolectric.buildActivity(SportRecordActivity.class,
                new Intent().putExtra("W4Label.Mode", 0x0A)).setup().get();
        idle();
        assertEquals("2:10", text(screen, R.id.txtTotalDuration));
        assertEquals("70", text(screen, R.id.txtTotalPullTime));
        assertEquals("200", text(screen, R.id.txtTotalSwolf));
    }

    @Test
    public void weekStatisticsAskForTheWeekAndDrawTheAnswer() {
        storeAndUpload(record(0x01, NOON, 1800, 3000), record(0x01, NOON - 8 * 86400, 1800, 9000));
        MainEntryActivity main = start(MainEntryActivity.class);
        click(main, R.id.tab_statistics);

        StatisticsChartView chart = (StatisticsChartView) main.findViewById(R.id.chart);
        chart.layout(0, 0, 700, 200);
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int days = LocalDate.now().getDayOfWeek().getValue(); // the days of this week so far, from Monday
        assertEquals(days, drawn.getRectPaintHistoryCount());
        assertEquals(0f, drawn.getDrawnRect(days - 1).top, 0.01); // today's 3 km is the week's highest
        assertEquals(200f, drawn.getDrawnRect(0).top, 0.01 + (days == 1 ? 200 : 0));
        assertEquals("1", ((GridView) main.findViewById(R.id.gvSummary)).getAdapter().getItem(3));
    }

    @Test
    public void statisticsTabShowsTheNewTotalsAfterASync() {
        storeAndUpload(record(0x01, NOON, 1800, 3000));
        MainEntryActivity main = start(MainEntryActivity.class);
        click(main, R.id.tab_statistics);
        GridView summary = (GridView) main.findViewById(R.id.gvSummary);
        assertEquals("1", summary.getAdapter().getItem(3));

        storeAndUpload(record(0x01, NOON - 3600, 1800, 3000));
        assertEquals("2", summary.getAdapter().getItem(3));
    }
}
