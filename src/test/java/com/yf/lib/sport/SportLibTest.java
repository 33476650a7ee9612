/*
 * Tests the sport library against a local database with no reachable server. sync parses a batch
 * of packed watch records with ParseSportTask, and the tests then check which records were stored,
 * how detail is read from the stored blocks, the errors for bad input, and minute-record storage.
 * record and concat are public so other tests can build the same packed input. Server calls fail
 * by design: setUp points the base URL at a closed port, and one test serves a cut-off answer.
 */
package com.yf.lib.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yf.lib.event.EventDispatcher;
import com.yf.lib.sport.action.GetOldSportDetailAction;
import com.yf.lib.sport.action.GetSportDetailAction;
import com.yf.lib.sport.action.GetSportDetailAction.SportDataState;
import com.yf.lib.sport.action.ParseSportTask;
import com.yf.lib.sport.algorithms.datapackage.GpsBlockPacker;
import com.yf.lib.sport.core.db.DbManager;
import com.yf.lib.sport.core.net.SportUrls;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.DeviceMinuteDao;
import com.yf.lib.sport.entities.sport.DeviceMinuteEntity;
import com.yf.lib.sport.entities.sport.GpsItemEntity;
import com.yf.lib.sport.event.NewSportDataRecord;
import com.yf.lib.sport.sdk.SportSdk;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.util.net.ErrorCodeException;
import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4SportDataPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

@RunWith(RobolectricTestRunner.class)
public class SportLibTest {
    /**
     * Base start time in seconds; each synced record starts a multiple of 1000 s after it.
     */
    private static final long T = 1_700_000_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private int newRecordEvents;

    @Before
    public void setUp() throws Exception {
        SportSdk.getInstance().init(context, "u1", "token");
        // The socket is closed when the block ends, so the URL points at a port with no listener
        // and every detail download fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            SportUrls.setBaseUrl("http://localhost:" + closed.getLocalPort());
        }
    }

    /** A packed watch record; laps are given as pairs of duration and strokes. */
    public static byte[] record(int mode, int subMode, long start, int span, int duration, int distance, int groups, int... laps) {
        W4ActivityEntity a = new W4ActivityEntity();
        a.setMode(mode);
        a.setSubMode(subMode);
        a.setStartTimestampInSecond(start);
        a.setEndTimestampInSecond(start + span);
        a.setSportDurationInSecond(duration);
        a.setDistance(distance);
        a.setCalorie(distance / 20);
        a.setGroupCount(groups);
        List<LapSpeedEntity> lapList = new ArrayList<>();
        // Laps are read in pairs, so an odd count of lap values throws at laps[i + 1].
        for (int i = 0; i < laps.length; i += 2) {
            lapList.add(new LapSpeedEntity(laps[i], laps[i + 1]));
        }
        return W4SportDataPackage.pack(a, lapList);
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Syncs: a 300 s run, a pool swim of 2 laps, a strength set of 3 groups, and short ones. */
    private void sync() {
        // Of these seven records, the test below expects only those at T + 1000, T + 3000 (the
        // swim with two laps) and T + 6000 (the strength set with three groups) to be stored.
        assertTrue(new ParseSportTask(true, true).apply(concat(
                record(0x01, 0, T, 119, 119, 0, 0),
                record(0x01, 0, T + 1000, 300, 200, 0, 0),
                record(0x0A, 0, T + 2000, 900, 800, 0, 0),
                record(0x0A, 0, T + 3000, 900, 800, 0, 0, 60, 30, 61, 31),
                record(0x0A, 1, T + 4000, 900, 59, 0, 0),
                record(0x0C, 0, T + 5000, 900, 800, 0, 0),
                record(0x0C, 0, T + 6000, 900, 800, 0, 3))));
    }

    @Subscribe
    public void onNewSportDataRecord(NewSportDataRecord event) {
        newRecordEvents++;
    }

    @Test
    public void syncKeepsRecordsLongEnoughAndSkipsShortOnes() {
        EventDispatcher.getInstance().register(this);
        sync();
        EventDispatcher.getInstance().unregister(this);

        List<ActivityEntity> stored = DbManager.getActivityDao().queryByRange(T, T + 86400);
        assertEquals(3, stored.size());
        assertEquals(T + 1000, stored.get(0).getStartTimestampInSecond());
        assertEquals(T + 3000, stored.get(1).getStartTimestampInSecond());
        assertEquals(T + 6000, stored.get(2).getStartTimestampInSecond());
        assertNotNull(DbManager.getBlockDao().query(stored.get(1).getUuid(), BlockEntity.TYPE_SPORT_DATA));
        // Three records were stored, yet only one new-record event is posted for the sync.
        assertEquals(1, newRecordEvents);

        // The track data of a sync are kept as blocks.
        byte[] track = GpsBlockPacker.pack(Arrays.asList(new GpsItemEntity(T, 22.5, 113.9))).getBlock();
        assertTrue(new ParseSportTask().apply(track));
        // The track lands as one row of type 103 in the block table.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(DbManager.getDatabase(), "block", "type = 103"));
    }

    @Test
    public void detailIsReadFromTheLocalStore() {
        sync();
        // The swim stored with laps (60, 30) and (61, 31).
        ActivityEntity swim = DbManager.getActivityDao().queryByStartTime(T + 3000);

        // The second lap's duration, 61, is read from the stored block without going to the
        // server.
        assertEquals(61, Observable.create(new GetSportDetailAction(swim, SportDataState.NoSportDataHead))
                .blockingFirst().getLaps().get(1).getDurationInSecond());
        // The older action returns the same lap, with its second value, 31, as the shake count.
        assertEquals(31, Observable.create(new GetOldSportDetailAction(swim, (short) 0))
                .blockingFirst().getLaps().get(1).getShakeCount());
        // The server can't be reached: the stored record is used.
        assertEquals(2, Observable.create(new GetSportDetailAction(swim, SportDataState.NormalSportData))
                .timeout(20, TimeUnit.SECONDS).blockingFirst().getLaps().size());
    }

    @Test
    public void aDetailDownloadCutOffMidwayFallsBackToTheStoredRecord() throws Exception {
        sync();
        ActivityEntity swim = DbManager.getActivityDao().queryByStartTime(T + 3000);
        try (ServerSocket server = new ServerSocket(0)) {
            SportUrls.setBaseUrl("http://localhost:" + server.getLocalPort());
            new Thread(() -> {
                // Accepts the one detail request and reads it before answering.
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // The answer announces 1000 bytes, but the connection drops after 8.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes());
                    // Only the first 8 bytes of a real record are sent before the socket closes.
                    s.getOutputStream().write(record(0x0A, 0, T + 3000, 900, 800, 0, 0), 0, 8);
                } catch (java.io.IOException ignored) {
                }
            }).start();
            // The short body still ends in the stored two-lap record rather than an error.
            assertEquals(2, Observable.create(new GetSportDetailAction(swim, SportDataState.NormalSportData))
                    .timeout(20, TimeUnit.SECONDS).blockingFirst().getLaps().size());
        }
    }

    private static void assertError(int code, ObservableOnSubscribe<?> action) {
        // Passes only if the action fails within 20 s with an ErrorCodeException carrying exactly
        // this code.
        Observable.create(action).test().awaitDone(20, TimeUnit.SECONDS)
                .assertError(e -> e instanceof ErrorCodeException && ((ErrorCodeException) e).getCode() == code);
    }

    @Test
    public void badInputGivesDetailErrors() {
        ActivityEntity unknown = new ActivityEntity();
        unknown.setUuid("unknown");
        unknown.setStartTimestampInSecond(T);
        // A sport-data block saved under uuid "bad" with four bytes of data.
        DbManager.getBlockDao().save(new BlockEntity("bad", BlockEntity.TYPE_SPORT_DATA, T, new byte[]{'W', '4', 0, 1}));
        ActivityEntity bad = new ActivityEntity();
        bad.setUuid("bad");

        // A null activity, and an unknown uuid on the old action, both give 90004.
        assertError(90004, new GetOldSportDetailAction(null, (short) 0));
        assertError(90004, new GetOldSportDetailAction(unknown, (short) 0));
        assertError(90004, new GetSportDetailAction(null, SportDataState.NoSportDataHead));
        assertError(90004, new GetSportDetailAction(bad, SportDataState.NoSportDataHead));
        // An unknown uuid on the new action gives 90008, unlike the old action's 90004.
        assertError(90008, new GetSportDetailAction(unknown, SportDataState.NoSportDataHead));
        bad.setUuid(" ");
        // A blank uuid gives 90004.
        assertError(90004, new GetSportDetailAction(bad, SportDataState.NoSportDataHead));
        // 90008 also comes on the normal path, where the server cannot be reached.
        assertError(90008, new GetSportDetailAction(unknown, SportDataState.NormalSportData));
    }

    private static DeviceMinuteEntity minute(long timestamp, int step) {
        DeviceMinuteEntity m = new DeviceMinuteEntity();
        m.setTimestamp(timestamp);
        m.setStep(step);
        return m;
    }

    @Test
    public void minuteRecordsSavedForARangeAreReadBack() {
        DeviceMinuteDao dao = new DeviceMinuteDao(context, "u1");
        // Saved out of timestamp order, and read back below sorted by timestamp.
        dao.saveDeviceMinuteEntities(new ArrayList<>(Arrays.asList(minute(180, 30), minute(60, 10), minute(120, 20))));
        // Saving timestamp 120 again replaces its step 20 with 25 instead of adding a row, as the
        // count of 3 below shows.
        dao.saveDeviceMinuteEntities(new ArrayList<>(Arrays.asList(minute(120, 25))));

        // The range includes its start and excludes its end: 60 to 180 returns the minutes at 60
        // and 120, not 180.
        List<DeviceMinuteEntity> read = dao.getDeviceMinuteEntities(60, 180);
        assertEquals(2, read.size());
        assertEquals(10, read.get(0).getStep());
        assertEquals(25, read.get(1).getStep());
        // Widening the end to 181 takes in the minute at 180, giving all three.
        assertEquals(3, dao.getDeviceMinuteEntities(0, 181).size());
    }
}
