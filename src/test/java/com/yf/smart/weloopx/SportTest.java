/*
 * Checks the sport features. Records reach the local database either through ParseSportTask
 * directly or through a Bluetooth sync from the test watch of WatchTestBase. A dispatched sync
 * action uploads them to the test server. They are then read back on the main screen's sport tab,
 * the record detail screen, swim lap views and the statistics tab. Setup makes RxJava's io work
 * run on the calling thread and signs up, so every test starts logged in, and the test subscribes
 * to the event bus to collect sync success events. Work finished by Bluetooth or HTTP threads is
 * awaited by polling with settle().
 */
package com.yf.smart.weloopx;

import static com.yf.lib.sport.SportLibTest.concat;
import static com.yf.lib.sport.SportLibTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.task.impl.ReadBlobTask;
import com.yf.lib.bus.EventBus;
import com.yf.lib.sport.action.GetSportDetailAction;
import com.yf.lib.sport.action.GetSportDetailAction.SportDataState;
import com.yf.lib.sport.action.ParseSportTask;
import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.base.action.ActionDispatcher;
import com.yf.smart.weloopx.module.base.action.ActionEvent;
import com.yf.smart.weloopx.module.base.action.SyncListener;
import com.yf.smart.weloopx.module.device.WatchTestBase;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.personal.qq.health.QqHealthSync;
import com.yf.smart.weloopx.module.personal.wechat.sport.action.GetWeChatSportBindStateAction;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailViewEntity;
import com.yf.smart.weloopx.module.sport.fragment.SwimLapFragment;
import com.yf.smart.weloopx.module.statistic.widget.StatisticsChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

import java.nio.ByteBuffer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Sport records from the watch, the sport tab's totals, record details, swim laps, statistics. */
public class SportTest extends WatchTestBase {
    /** Noon today: the records of "today" stay on today at any hour the tests run. */
    private static final long NOON = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    /**
     * Sync success events in arrival order. Tests check how many arrived or wait for the first
     * one.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // With trampoline, io-scheduled work runs synchronously on the calling thread, so results
        // exist right after each call. tearDown resets the plugins so later tests get the default
        // schedulers back.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        signUp();
        // Unregistered in tearDown, so events from later tests don't reach this finished instance.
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

    /** Stores records as a sync does, then uploads them with a sync that doesn't read the watch. */
    private void storeAndUpload(byte[]... records) {
        // Each record is parsed and stored. Then an action with sync disabled uploads them without
        // reading the watch, and idle() delivers the server's answers.
        for (byte[] r : records) {
            new ParseSportTask(true, true).apply(r);
        }
        ActionDispatcher.getInstance().dispatch(new ActionEvent().setSyncEnabled(false));
        idle();
    }

    /** Per-minute records as the watch keeps them (ReadBlobTask.KIND_MINUTE), from timestamp, steps pairs. */
    private static byte[] minutes(long... timeAndSteps) {
        // Each pair takes 12 bytes: a 4-byte timestamp, a 2-byte step count and the fixed shorts
        // 8, 1 and 2. Six bytes per long is 12 per pair, so the buffer is filled exactly. Steps
        // are cast to short, so counts above 32767 wrap. ByteBuffer writes big-endian, so
        // minutes(t, 6000) begins with t's four bytes, then 6000 in two.
        ByteBuffer out = ByteBuffer.allocate(6 * timeAndSteps.length);
        for (int i = 0; i < timeAndSteps.length; i += 2) {
            out.putInt((int) timeAndSteps[i]).putShort((short) timeAndSteps[i + 1]).putShort((short) 8)
                    .putShort((short) 1).putShort((short) 2);
        }
        return out.array();
    }

    /** Connects the stand-in watch holding the given per-minute records. */
    private void connectWatchWith(byte[] minutes) throws InterruptedException {
        watch.identity[2] = "V 4.90"; // new enough for the main screen's checks to go on
        watch.blobs.put(ReadBlobTask.KIND_MINUTE, minutes);
        connect();
        // The installed state is set on Bluetooth threads, so it is polled rather than read once.
        await(() -> DeviceManager.getInstance().getDeviceInfo().isInstalled());
    }

    /** Waits for a condition that a thread of the Bluetooth or HTTP library brings about. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition, settles the loopers and sleeps 5 ms, repeating for up to 10 s. On
        // timeout it returns without failing, and the caller's next assertion reports the failure.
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
        watch.blobs.put(ReadBlobTask.KIND_SPORT, concat(record(0x01, 0, NOON - 7200, 1800, 1800, 5000, 0),
                record(0x01, 0, NOON - 3600, 100, 100, 300, 0), record(0x0A, 0, NOON - 600, 300, 300, 100, 0, 60, 30, 70, 40)));
        // An array so the anonymous listener can bump a count that the test reads.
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
        // With no watch the sync still exits once and posts no success event.
        settle();
        assertEquals(1, exits[0]);
        assertTrue(events.isEmpty());

        connect();
        await(() -> DeviceManager.getInstance().getDeviceInfo().isInstalled());
        ActionDispatcher.getInstance().start(new ActionEvent(), listener);
        // The second exit ends the real sync. Exactly one success event arrives, and no stored
        // activity is left unuploaded.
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
        // Measuring and laying out at 480 by 2000 makes the RecyclerView create its row views, so
        // getChildAt returns rows to read.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The 100 s run was too short to keep.
        assertEquals("Run: 1 times, 30:00, 5.00 km, 250 kcal", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Swim: 1 times, 5:00, 0.10 km, 5 kcal", ((TextView) rows.getChildAt(1)).getText().toString());
    }

    @Test
    public void recordDetailComesFromTheStoreElseFromTheServer() throws Exception {
        storeAndUpload(record(0x01, 0, NOON - 7200, 1800, 1800, 5000, 0));
        Intent intent = new Intent().putExtra("W4Label.Mode", 0x01);
        SportRecordActivity screen = Robolectric.buildActivity(SportRecordActivity.class, intent).setup().get();
        idle();
        // This first screen reads the detail from the blocks stored by the parse.
        assertTrue(text(screen, R.id.tvSportDetail).contains("30:00, 5.00 km, 250 kcal"));

        // Deleting every row of the block table removes the stored detail. The next screen must
        // fetch it from the server, which has it from the upload, so the test waits until the text
        // contains "km".
        DbManager.getDatabase().delete("block", null, null);
        SportRecordActivity fromServer = Robolectric.buildActivity(SportRecordActivity.class, intent).setup().get();
        await(() -> text(fromServer, R.id.tvSportDetail).contains("km"));
        assertTrue(text(fromServer, R.id.tvSportDetail).contains("30:00, 5.00 km, 250 kcal"));

        // Neither the phone nor the server has the record's detail.
        new ParseSportTask(true, true).apply(record(0x01, 0, NOON - 3600, 600, 600, 1000, 0));
        DbManager.getDatabase().delete("block", null, null);
        SportRecordActivity missing = Robolectric.buildActivity(SportRecordActivity.class, intent).setup().get();
        await(() -> toast() != null);
        assertEquals("buffer can not empty", toast());
        // The failed fetch writes nothing back: the block query by the record's uuid and 102 stays
        // null.
        assertNull(DbManager.getBlockDao().query(DbManager.getActivityDao().queryByStartTime(NOON - 3600).getUuid(), 102));
    }

    @Test
    public void swimLapsAreTotalled() {
        // Parsed into the store only. The asserted totals match sums of the record's last four
        // values: 60 + 70 = 130 s shown as 2:10, 30 + 40 = 70, and all four add up to 200.
        new ParseSportTask(true, true).apply(record(0x0A, 0, NOON - 600, 300, 300, 100, 0, 60, 30, 70, 40));
        SportRecordActivity screen = Robolectric.buildActivity(SportRecordActivity.class,
                new Intent().putExtra("W4Label.Mode", 0x0A)).setup().get();
        idle();
        assertEquals("2:10", text(screen, R.id.txtTotalDuration));
        assertEquals("70", text(screen, R.id.txtTotalPullTime));
        assertEquals("200", text(screen, R.id.txtTotalSwolf));
    }

    @Test
    public void aSwimLapPageMadeWithItsRecordShowsItsLapsWithoutAnUpdate() {
        new ParseSportTask(true, true).apply(record(0x0A, 0, NOON - 600, 300, 300, 100, 0, 60, 30, 70, 40));
        ActivityEntity swim = DbManager.getActivityDao().queryByStartTime(NOON - 600);
        // The detail is built directly by the action from the stored record, and blockingFirst
        // takes its first emission synchronously.
        SportDataEntity data = Observable.create(new GetSportDetailAction(swim, SportDataState.NoSportDataHead)).blockingFirst();
        Activity host = start(Activity.class);
        // commitNow attaches the fragment synchronously, so its views exist at once without idling
        // the looper.
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, SwimLapFragment.newInstance(new SportDetailViewEntity(data))).commitNow();
        assertEquals("2:10", text(host, R.id.txtTotalDuration));
        assertEquals(2, ((RecyclerView) host.findViewById(R.id.rvLap)).getAdapter().getItemCount());
    }

    @Test
    public void weekStatisticsAskForTheWeekDrawTheAnswerAndReloadAfterASync() {
        // One run today and one eight days back. Eight days back always falls in an earlier
        // Monday-based week, so only today's run counts in this week.
        storeAndUpload(record(0x01, 0, NOON, 1800, 1800, 3000, 0), record(0x01, 0, NOON - 8 * 86400, 1800, 1800, 9000, 0));
        MainEntryActivity main = start(MainEntryActivity.class);
        click(main, R.id.tab_statistics);

        StatisticsChartView chart = (StatisticsChartView) main.findViewById(R.id.chart);
        // Lays out the chart at 700 by 200, then draws it into a Robolectric canvas that records
        // every drawRect call.
        chart.layout(0, 0, 700, 200);
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // One bar per day from Monday to today. On a Wednesday, for example, that is 3 rectangles.
        int days = LocalDate.now().getDayOfWeek().getValue(); // the days of this week so far, from Monday
        assertEquals(days, drawn.getRectPaintHistoryCount());
        assertEquals(0f, drawn.getDrawnRect(days - 1).top, 0.01); // today's 3 km is the week's highest
        // Monday's bar sits at top 200 when it is empty. On a Monday that bar is today's full bar
        // at top 0, so that day the tolerance widens by 200.
        assertEquals(200f, drawn.getDrawnRect(0).top, 0.01 + (days == 1 ? 200 : 0));
        GridView summary = (GridView) main.findViewById(R.id.gvSummary);
        // Item 3 of the summary grid counts the week's records, 1 here, since the older run is
        // outside the week.
        assertEquals("1", summary.getAdapter().getItem(3));

        // A sync that uploads another record of the week: the grid shows the new totals.
        storeAndUpload(record(0x01, 0, NOON - 3600, 1800, 1800, 3000, 0));
        // The same adapter shows 2 after the new upload, without reopening the tab, so the grid
        // reloads after a sync.
        assertEquals("2", summary.getAdapter().getItem(3));
    }

    @Test
    public void syncedMinutesGiveTheDaysStepsTheWeeksDailyAverageAndItsGoalDays() throws Exception {
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setStepValue(8000);
        // The step goal 8000 is saved to the server before the sync that judges the days against
        // it.
        AccountManager.getInstance().saveUserAccount(account, MUST_SUCCEED);
        idle();
        // Today's 6000 + 3000 steps reach the goal, yesterday's 7000 don't.
        connectWatchWith(minutes(NOON - 10800, 6000, NOON, 3000, NOON - 86400, 7000));
        ActionDispatcher.getInstance().dispatch(new ActionEvent());
        await(() -> !events.isEmpty());
        DeviceManager.getInstance().disconnect();
        settle();
        // Today's two minute records add up to 6000 + 3000 = 9000 steps.
        assertEquals(9000, QqHealthSync.todaySteps());

        MainEntryActivity main = start(MainEntryActivity.class);
        click(main, R.id.tab_statistics);
        ListAdapter summary = ((GridView) main.findViewById(R.id.gvSummary)).getAdapter();
        boolean monday = LocalDate.now().getDayOfWeek() == DayOfWeek.MONDAY; // yesterday was last week
        // The daily average divides the week's steps by 7 with integer division: (9000 + 7000) / 7
        // = 2285, or 9000 / 7 = 1285 on a Monday.
        assertEquals(String.valueOf((monday ? 9000 : 16000) / 7), summary.getItem(1));
        // Only today reaches the goal, so the count of goal days is 1.
        assertEquals("1", summary.getItem(0));
    }

    @Test
    public void aQqHealthLaunchThroughTheLoginSyncsThenQqHealthAndBoundWeChatSportGetTodaysSteps() throws Exception {
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setNickname("Runner"); // a complete profile: the main screen's checks go on to the sync
        account.setWeight(60);
        account.setStature(170);
        connectWatchWith(minutes(NOON, 4321, NOON - 86400, 1000));
        Map<String, Object> profile = server.accounts.get(PHONE).profile;
        // Set only in the server's stored profile, so the app learns of it only by asking the
        // server.
        profile.put("wechatSport", 1); // bound at WeChat, which the app doesn't know yet

        // Opened from QQ Health, the login screen goes on to the main screen, which syncs and then
        // sends QQ Health today's steps.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("FROM", "qqhealth")).setup().get();
        // The main screen is built from the intent the login screen started, so it carries
        // whatever that intent passes on.
        Robolectric.buildActivity(MainEntryActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        await(() -> profile.containsKey("qqHealthSteps"));
        // The server gets today's date and today's 4321 steps; yesterday's 1000 are not counted.
        assertEquals(LocalDate.now() + ":4321", profile.get("qqHealthSteps"));
        assertFalse(profile.containsKey("wechatSteps"));

        // Fetching the bind state lets the app learn of the WeChat binding, and the next sync then
        // sends today's 4321 steps there too.
        GetWeChatSportBindStateAction.getInstance().execute();
        idle();
        ActionDispatcher.getInstance().dispatch(new ActionEvent());
        await(() -> profile.containsKey("wechatSteps"));
        assertEquals(4321, profile.get("wechatSteps"));
    }
}
