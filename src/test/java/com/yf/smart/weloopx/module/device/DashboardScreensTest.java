/*
 * Robolectric tests that drive the device feature screens: the dashboard grid, the contact card,
 * calendar reminders, the alarm, the app white list and the find-phone tip. Tests that need a link
 * call connect() first. Each then starts a screen with start(), acts on its views and checks
 * either the bytes watch recorded or what the screen shows. The Calendar provider feeds the
 * reminders test from one static cursor.
 */
package com.yf.smart.weloopx.module.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.gattlib.db.WhiteApp;
import com.yf.lib.bluetooth.device.task.impl.SendBlobTask;
import com.yf.lib.bluetooth.device.task.impl.SettingTask;
import com.yf.lib.bus.EventBus;
import com.yf.smart.weloopx.QueryProvider;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.event.ExitFindPhoneEvent;
import com.yf.smart.weloopx.module.device.activity.TipActivity;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;
import com.yf.smart.weloopx.module.device.module.alarm.AlarmClockActivity;
import com.yf.smart.weloopx.module.device.module.reminder.activity.RemindersActivity;
import com.yf.smart.weloopx.module.device.module.whitelist.WhiteListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

public class DashboardScreensTest extends WatchTestBase {
    /**
     * The Robolectric application, used for its content resolver, package manager and permission
     * grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() creates, starts and resumes the activity; settle() then runs the work that this
     * queued before the test reads the screen.
     */
    protected static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        settle();
        return activity;
    }

    /** The view a screen set as its content. */
    private static View content(Activity activity) {
        // The first child of android.R.id.content is the root of the layout the activity set, so
        // casting it gives the list or view group the screen built.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void eachGridFeatureOpensItsScreen() {
        connect();
        openDeviceTab();
        GridView grid = (GridView) find(R.id.gv_feature);
        shadowOf(main).getNextStartedActivity(); // the one-time white-list prompt
        clickItem(grid, 0);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started(main)); // no notification access yet
        // Adding the app's own component to enabled_notification_listeners makes the
        // notification-access check pass, so position 0 opens its screen instead of the settings
        // page.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.N");
        // With these granted, the camera, call and contact screens open directly rather than
        // stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        String[] screens = {"WhiteListActivity", "RemindersActivity", "DisturbActivity", "AlarmClockActivity", "VCardActivity",
                "IncomingCallActivity", "CameraActivity", "NewWatchFaceActivity", "FirmwareUpgradeActivity",
                "DeviceSettingActivity", "ProblemDiagnosisActivity", "MoreProductActivity"};
        // Grid position i must open screens[i]; the leading "." in the suffix check means only the
        // full simple class name matches.
        for (int i = 0; i < screens.length; i++) {
            clickItem(grid, i);
            assertTrue(screens[i], started(main).endsWith("." + screens[i]));
        }
    }

    @Test
    public void aCardWithNameAndPhoneReachesTheWatchAndAnEmptyNameIsRefused() {
        // A link is in place before the screen opens, so a built card can be sent at once.
        connect();
        VCardActivity screen = start(VCardActivity.class);
        ((TextView) screen.findViewById(R.id.et_phone)).setText("13800000000");
        screen.findViewById(R.id.btn_build).performClick();
        settle();
        // With only a phone number entered, Build sends nothing under the card kind.
        assertNull(watch.received.get(SendBlobTask.KIND_MY_CARD));

        ((TextView) screen.findViewById(R.id.et_first_name)).setText("Li Lei");
        screen.findViewById(R.id.btn_build).performClick();
        settle();
        String card = new String(watch.received.get(SendBlobTask.KIND_MY_CARD), StandardCharsets.UTF_8);
        assertTrue(card, card.contains("Li Lei") && card.contains("13800000000"));
        // After a successful send the screen closes itself.
        assertTrue(screen.isFinishing());
    }

    /** Calendar events, in the order they were added. */
    public static class Calendar extends QueryProvider {
        /**
         * Static, so rows added by a test stay in this cursor for as long as the class is loaded.
         */
        static final MatrixCursor EVENTS = new MatrixCursor(new String[]{"dtstart", "title"});

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The same cursor comes back for any query, whatever the URI, projection, selection or
            // sort order.
            return EVENTS;
        }
    }

    @Test
    public void theRemindersListShowsItsRemindersInTimeOrder() {
        long now = System.currentTimeMillis();
        // "Later" (two hours ahead, 7200000 ms) is added before "Sooner" (one hour ahead, 3600000
        // ms), so the screen itself must sort by start time for the order checks to pass.
        Calendar.EVENTS.addRow(new Object[]{now + 7200000, "Later"});
        Calendar.EVENTS.addRow(new Object[]{now + 3600000, "Sooner"});
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        RecyclerView list = (RecyclerView) content(start(RemindersActivity.class));
        // RecyclerView creates its row views only during layout; without measure and layout,
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sooner", ((TextView) list.getChildAt(0).findViewById(R.id.tvReminderContet)).getText().toString());
        assertEquals("Later", ((TextView) list.getChildAt(1).findViewById(R.id.tvReminderContet)).getText().toString());
    }

    @Test
    public void anAlarmSetOnItsScreenReachesTheWatch() {
        connect();
        AlarmClockActivity screen = start(AlarmClockActivity.class);
        ((ViewGroup) content(screen)).getChildAt(0).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The picker's 6:45 arrives as the second and third bytes, {1, 6, 45, 0}, under the alarm
        // key shifted left by eight bits.
        assertArrayEquals(new byte[]{1, 6, 45, 0}, watch.settings.get(SettingTask.KEY_ALARM << 8));
    }

    @Test
    public void aWhiteListChangeIsKept() {
        // One resolve entry for MAIN with LAUNCHER, so the white-list screen finds exactly one
        // launchable app, at position 0.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.chat";
        info.activityInfo.name = "Main";
        info.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        ListView list = (ListView) content(start(WhiteListActivity.class));
        assertFalse(list.isItemChecked(0));
        // Clicking the row stores the package through WhiteApp; a second, fresh screen must then
        // read it back as checked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(WhiteApp.isWhiteApp("com.example.chat"));
        list = (ListView) content(start(WhiteListActivity.class));
        assertTrue(list.isItemChecked(0));
    }

    @Test
    public void findPhoneShowsItsMessageUntilTheWatchStopsIt() {
        // The sound extra holds the raw resource id as a string, not as an int.
        Intent find = new Intent(app, TipActivity.class).putExtra("EXTRA_MESSAGE", "W1 is looking for your phone")
                .putExtra("EXTRA_SOUND", String.valueOf(R.raw.tip_music));
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, find).setup().get();
        assertEquals("W1 is looking for your phone",
                ((TextView) ((ViewGroup) content(tip)).getChildAt(0)).getText().toString());
        // isFinishing is checked straight after the post, with no settle, so the event must close
        // the screen during the post itself.
        EventBus.getInstance().post(new ExitFindPhoneEvent());
        assertTrue(tip.isFinishing());
    }
}
