/*
 * Drives the app's background service through Robolectric's ServiceController, while
 * WatchAppTestBase keeps the user signed in and the watch connected. Tests push Bluetooth state
 * broadcasts, watch commands, phone-state broadcasts and start intents into the service. They then
 * read what came back: the started activity's tip message, broadcasts, the watch's settings map,
 * its command replies and the blobs it received. Every test starts the service through
 * startService or startSynced, because stopService destroys it after each test. The reads counter
 * and Telecom.ended persist across a test's steps, so checks compare them before and after a
 * command.
 */
package com.yf.smart.weloopx.module.base.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Switch;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.type.LocationStatus;
import com.yf.lib.bluetooth.command.type.MusicControl;
import com.yf.lib.bluetooth.device.task.impl.ReadBlobTask;
import com.yf.lib.bluetooth.device.task.impl.SendBlobTask;
import com.yf.lib.bluetooth.device.task.impl.SettingTask;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;
import com.yf.smart.weloopx.WatchAppTestBase;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.net.callback.DownloadCallback;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.activity.TipActivity;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallActivity;
import com.yf.smart.weloopx.sportfeedback.RidingHelper;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** The background service (AppService hosting BluetoothServiceStub) with the stand-in watch. */
@Config(shadows = BluetoothServiceTest.Telecom.class)
public class BluetoothServiceTest extends WatchAppTestBase {
    /** The phone's calls: counts the calls ended. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * Counts the endCall calls seen; the phone-control check expects it to go from 0 to 1.
         */
        static int ended;

        @Implementation
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AppService> service;
    /**
     * Counts the record reads answered by the watch, as set up in prepareWatch; the auto-sync
     * check compares it before and after a command.
     */
    private int reads;

    @Override
    protected void prepareWatch() {
        // The watch has no records: each sync reads once and ends.
        watch.answer(ReadBlobTask.CMD_READ, (w, r) -> {
            reads++;
            return new byte[]{TaskRunner.STATUS_ERROR};
        });
        // The watch's EPO: renewed every 6 hours, 2 six-hour blocks.
        watch.settings.put(SettingTask.KEY_EPO << 8, new byte[]{6, 2});
    }

    @Before
    public void forgetRiding() {
        // The helper keeps the system's location service of the app it was made in (one per test).
        ReflectionHelpers.setStaticField(RidingHelper.class, "instance", null);
    }

    /**
     * Only creates the service; it gets no start command here, and start intents the app sends are
     * handed over separately by deliver.
     */
    private void startService() {
        service = Robolectric.buildService(AppService.class).create();
        settle();
    }

    @After
    public void stopService() {
        // Each test starts the service, so the field is set here; after a restart within a test it
        // holds the latest controller.
        service.destroy();
    }

    private void bluetooth(boolean on, int state) {
        // The adapter's state is set first, so code reacting to the broadcast reads a matching
        // enabled flag.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        settle();
    }

    private static boolean scanning() {
        // A scan counts as running while the shadow scanner holds at least one callback.
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        return !scanner.getScanCallbacks().isEmpty();
    }

    private static DeviceManager device() {
        return DeviceManager.getInstance();
    }

    private String tip() {
        // Consumes the next started activity, so two calls in a row show whether a command opened
        // a tip once or twice.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("EXTRA_MESSAGE");
    }

    @Test
    public void bluetoothOffDisconnectsOnScansAndConnectsStopEndsIt() {
        startService();
        assertTrue(device().getDeviceInfo().isInstalled());
        // Bluetooth turning off drops the link at once, and 20 s later the watch is still not
        // reconnected.
        bluetooth(false, BluetoothAdapter.STATE_TURNING_OFF);
        assertTrue(device().getDeviceInfo().isDisconnected());
        later(20000);
        assertTrue(device().getDeviceInfo().isDisconnected());

        bluetooth(true, BluetoothAdapter.STATE_ON);
        // After Bluetooth comes back, a scan is running 11.5 s later and has stopped 3 s after
        // that with the watch still disconnected; 2 s on, the watch is connected.
        later(11500);
        assertTrue(scanning());
        later(3000);
        assertFalse(scanning());
        assertTrue(device().getDeviceInfo().isDisconnected());
        later(2000);
        assertTrue(device().getDeviceInfo().isInstalled());

        // Stopped with a scan pending: the link closes, nothing is scanned or connected later.
        bluetooth(true, BluetoothAdapter.STATE_ON);
        service.destroy();
        settle();
        assertTrue(device().getDeviceInfo().isDisconnected());
        later(11500);
        assertFalse(scanning());
        bluetooth(true, BluetoothAdapter.STATE_ON);
        later(20000);
        assertTrue(device().getDeviceInfo().isDisconnected());

        // Started again: it reconnects, and a watch command is handled once.
        startService();
        later(20000);
        assertTrue(device().getDeviceInfo().isInstalled());
        watch.send(CommandType.onFindPhone);
        settle();
        assertEquals("WeLoop W1 is looking for this phone", tip());
        // The second tip() is null because one find-phone command started one tip screen.
        assertNull(tip());
    }

    @Test
    public void watchCommandsReachTheirHandlers() {
        // Until the settings are synced with the watch (as at the start), its commands are dropped.
        startService();
        DeviceSettingManager.getInstance().release(app);
        watch.send(CommandType.onFindPhone);
        settle();
        assertNull(tip());
        // After this Bluetooth-on broadcast, the next find-phone command is handled again.
        bluetooth(true, BluetoothAdapter.STATE_ON);

        // Find phone: the tip opens (once), the watch's exit closes it.
        watch.send(CommandType.onFindPhone);
        settle();
        // The intent is peeked, not consumed, so the same intent can build the tip screen and
        // tip() below can still read it.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(TipActivity.class.getName(), intent.getComponent().getClassName());
        // The sound extra is the raw resource id written as a string.
        assertEquals(String.valueOf(com.yf.smart.weloopx.R.raw.tip_music), intent.getStringExtra("EXTRA_SOUND"));
        assertEquals("WeLoop W1 is looking for this phone", tip());
        ActivityController<TipActivity> tipScreen = Robolectric.buildActivity(TipActivity.class, intent).setup();
        // A second find while the tip screen is open starts no new screen.
        watch.send(CommandType.onFindPhone);
        settle();
        assertNull(tip());
        watch.send(CommandType.onExitFindPhone);
        settle();
        assertTrue(tipScreen.get().isFinishing());
        tipScreen.destroy();
        // Once the screen is destroyed, finding the phone opens a tip again.
        watch.send(CommandType.onFindPhone);
        settle();
        assertEquals("WeLoop W1 is looking for this phone", tip());

        // Camera and the music info request: local broadcasts.
        List<Intent> local = new ArrayList<>();
        IntentFilter filter = new IntentFilter("pl.gatti.dgcam.ACTION_TAKE");
        filter.addAction("com.yf.smart.weloopx.ACTION_SEND_MUSIC_INFO_TO_DEVICE");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);
        // Camera control 0 maps to a takePhoto operation; the list keeps the order in which the
        // two commands were sent.
        watch.send(CommandType.onCameraControl, (byte) 0);
        watch.send(CommandType.onMusicControl, (byte) MusicControl.requestInfo.ordinal());
        settle();
        assertEquals("takePhoto", String.valueOf(local.get(0).getSerializableExtra("OPERATION_TYPE")));
        assertEquals("com.yf.smart.weloopx.ACTION_SEND_MUSIC_INFO_TO_DEVICE", local.get(1).getAction());

        // Music keys: a press (down, up) for the chosen player.
        UserManager.getInstance().setMusicPlayerPackage("com.player");
        watch.send(CommandType.onMusicControl, (byte) MusicControl.next.ordinal());
        settle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last two broadcasts are the key down and then the key up; the up carries the chosen
        // package and the next-track key code.
        Intent up = sent.get(sent.size() - 1);
        KeyEvent key = up.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, up.getAction());
        assertEquals("com.player", up.getPackage());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, key.getAction());
        assertEquals(KeyEvent.ACTION_DOWN, ((KeyEvent) sent.get(sent.size() - 2).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());

        // Phone: reject ends the call, the other actions don't.
        watch.send(CommandType.onPhoneControl, (byte) 1);
        settle();
        assertEquals(0, Telecom.ended);
        watch.send(CommandType.onPhoneControl, (byte) 0);
        settle();
        assertEquals(1, Telecom.ended);

        // Weather request: the weather of the user's city goes to the watch.
        WeatherManager.getInstance().updateCity("上海");
        watch.send(CommandType.onRequestWeather);
        settle();
        byte[] weather = watch.settings.get(SettingTask.KEY_WEATHER << 8);
        // The first 4 bytes of the weather setting come before the UTF-8 city name.
        assertEquals("上海", new String(weather, 4, weather.length - 4, StandardCharsets.UTF_8));

        // Auto sync: only with the watch's auto-sync switch on.
        int before = reads;
        watch.send(CommandType.onAutoSync);
        settle();
        // Auto sync is off at first, so the command reads nothing.
        assertEquals(before, reads);
        DeviceSettingManager.getInstance().applyFeatureItem(device(), new FeatureItem(FeatureType.autoSync, true, null),
                new DownloadCallback<FeatureItem>() {
                    @Override
                    public void onSuccess(FeatureItem result) {
                    }
                });
        settle();
        watch.send(CommandType.onAutoSync);
        settle();
        // With the feature turned on, the same command runs one sync, which reads once.
        assertEquals(before + 1, reads);
    }

    @Test
    public void musicInfoRequestSendsThePlayingTrackOfThePlayerToTheWatch() {
        startService();
        watch.send(CommandType.onMusicControl, (byte) MusicControl.requestInfo.ordinal());
        settle();
        // With no media controller registered, a music info request writes nothing to the watch.
        assertNull(watch.settings.get(SettingTask.KEY_MUSIC_INFO << 8));

        MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(player).setPackageName("com.player");
        shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Yesterday")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Beatles").build());
        // Registers a controller from package com.player whose metadata holds a title and an
        // artist.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        watch.send(CommandType.onMusicControl, (byte) MusicControl.requestInfo.ordinal());
        settle();
        // The watch gets the title, a newline and the artist in UTF-8; remove clears it so the
        // next check sees only a new write.
        assertArrayEquals("Yesterday\nThe Beatles".getBytes(StandardCharsets.UTF_8),
                watch.settings.remove(SettingTask.KEY_MUSIC_INFO << 8));

        // Another app chosen as the player: its track isn't playing.
        UserManager.getInstance().setMusicPlayerPackage("com.other");
        watch.send(CommandType.onMusicControl, (byte) MusicControl.requestInfo.ordinal());
        settle();
        // Choosing another package makes the request write nothing, even though com.player's
        // controller is still registered.
        assertNull(watch.settings.get(SettingTask.KEY_MUSIC_INFO << 8));
    }

    @Test
    public void mediaKeyWithNoChosenPlayerReachesAPlayer() {
        ComponentName player = new ComponentName("com.player", "com.player.MediaButtonReceiver");
        // Adds a package with a media-button receiver before the service starts.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(player, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        startService();
        watch.send(CommandType.onMusicControl, (byte) MusicControl.previous.ordinal());
        settle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent up = sent.get(sent.size() - 1);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, ((KeyEvent) up.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        // The key-up broadcast resolves to that receiver's package.
        assertEquals("com.player", app.getPackageManager().queryBroadcastReceivers(up, 0).get(0).activityInfo.packageName);
    }

    @Test
    public void theUsersOffForIncomingCallsSurvivesAReconnect() {
        startSynced();
        ring();
        // A ringing call sends a notification setting to the watch; remove clears it for the check
        // after the reconnect.
        assertNotNull(watch.settings.remove(SettingTask.KEY_NOTIFICATION << 8));
        ActivityController<IncomingCallActivity> screen = Robolectric.buildActivity(IncomingCallActivity.class).setup();
        // The first child of the screen's content view is the identify switch, which is on at this
        // point.
        Switch identify = (Switch) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(identify.isChecked());
        identify.performClick();
        screen.destroy();

        watch.disconnect();
        // After the watch drops, 20 s is enough for the service to reconnect it.
        later(20000);
        assertTrue(device().getDeviceInfo().isInstalled());
        ring();
        // Nothing is sent for the second call, and a fresh screen shows the switch still off, so
        // the user's choice outlived the reconnect.
        assertNull(watch.settings.get(SettingTask.KEY_NOTIFICATION << 8));
        assertFalse(((Switch) ((ViewGroup) Robolectric.buildActivity(IncomingCallActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0)).isChecked());
    }

    private void ring() {
        // Sends a phone-state broadcast for a ringing call from a fixed number, then settles so
        // the service has finished handling it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        settle();
    }

    @Test
    public void ridingReportsAreAnsweredFromThePhonesGps() {
        startService();
        watch.send(CommandType.onRiding);
        settle();
        ByteBuffer answer = lastReply();
        // With no location fix yet, the reply's status byte at index 1 says locating.
        assertEquals(LocationStatus.locating.value, answer.get(1));

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Two fixes 1 s apart and 0.001 degrees of latitude apart, each at speed 5 and accuracy 8.
        shadowOf(locations).simulateLocation(fix(0));
        later(1000);
        shadowOf(locations).simulateLocation(fix(0.001));
        watch.send(CommandType.onRiding);
        settle();
        answer = lastReply();
        assertEquals(LocationStatus.located.value, answer.get(1));
        // The reply layout, read little-endian, has the status at byte 1, an int at 2, shorts at 6
        // and 9, and a byte at 11.
        assertEquals(110, answer.getInt(2));
        assertEquals(1, answer.getShort(6));
        assertEquals(500, answer.getShort(9));
        assertEquals(3, answer.get(11));

        watch.send(CommandType.onEndRiding);
        settle();
        // Ending the ride is answered with the locatingEnd status.
        assertEquals(LocationStatus.locatingEnd.value, lastReply().get(1));
    }

    private static Location fix(double latitude) {
        // Builds a GPS fix stamped with the current elapsed-realtime clock, with fixed speed and
        // accuracy.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setSpeed(5);
        location.setAccuracy(8);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Starts the service as in a new process (no feature list yet): the watch's set-up then
     * starts the EPO update and the GPS sync. */
    private void startSynced() {
        ((List<?>) ReflectionHelpers.getField(DeviceSettingManager.getInstance(), "featureItems")).clear();
        startService();
        deliver();
    }

    /** Hands the service the start requests the app sent (Robolectric only records them), then actions. */
    private void deliver(String... actions) {
        // Drains every recorded start request until none is left, so intents queued while one is
        // handled are also delivered.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(i).startCommand(0, 0);
        }
        for (String action : actions) {
            // Each action is sent as a bare intent after the recorded ones.
            service.withIntent(new Intent(action)).startCommand(0, 0);
        }
        settle();
    }

    private byte[] epoSent() {
        // Removes the EPO blob so each check sees only what was sent since the last one; the
        // result is null when nothing was sent.
        return watch.received.remove(SendBlobTask.KIND_EPO);
    }

    @Test
    public void epoGoesToTheWatchOnUpdateOnRequestAndEverySixHoursUntilCancelled() {
        startSynced();
        byte[] epo = epoSent();
        String header = new String(epo, StandardCharsets.US_ASCII).split("\n")[0];
        // The header's last field, 2, and the factor 2 in the length both match the two blocks set
        // in prepareWatch, giving 2 * 32 * 72 = 4608 body bytes after the header and its newline.
        assertTrue(header.matches("EPO [0-9]+ 2"));
        assertEquals(header.length() + 1 + 2 * 32 * 72, epo.length);
        watch.send(CommandType.onGetEpo);
        settle();
        assertEquals(epo.length, epoSent().length);
        // Six hours later the blob is sent again unasked, matching the 6 in the EPO setting.
        later(6 * 3600 * 1000L);
        assertEquals(epo.length, epoSent().length);

        deliver("com.yf.smart.weloopx.epoupdateservicestub.action_cancel_update_epo");
        // After the cancel action, neither 12 hours nor a request from the watch sends EPO.
        later(12 * 3600 * 1000L);
        watch.send(CommandType.onGetEpo);
        settle();
        assertNull(epoSent());
    }

    @Test
    public void gpsLocationGoesToTheWatchWhileTheSyncIsAdded() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(22.5));
        startSynced();
        // The first four bytes, read little-endian, are the latitude times one million: 22.5 gives
        // 22500000, and 31.25 gives 31250000.
        assertEquals(22500000, gpsSent().getInt());
        shadowOf(locations).simulateLocation(fix(31.25));
        watch.send(CommandType.onGetGpsLocation);
        settle();
        assertEquals(31250000, gpsSent().getInt());

        // Removing the sync stops the watch's requests from being answered with a location.
        deliver("com.yf.smart.weloopx.syncgpslocationservicestub.action_sync_gps_remove");
        watch.send(CommandType.onGetGpsLocation);
        settle();
        assertNull(watch.settings.get(SettingTask.KEY_GPS_LOCATION << 8));
    }

    private ByteBuffer gpsSent() {
        // Removes the last location sent, so later checks see only new writes, and reads it
        // little-endian.
        return ByteBuffer.wrap(watch.settings.remove(SettingTask.KEY_GPS_LOCATION << 8)).order(ByteOrder.LITTLE_ENDIAN);
    }

    private ByteBuffer lastReply() {
        // Wraps the watch's latest reply as little-endian; the absolute get calls index into it
        // from byte 0.
        return ByteBuffer.wrap(watch.replies.get(watch.replies.size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
    }
}
