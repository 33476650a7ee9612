/*
 * Robolectric tests of the watch's settings list. Each row's switch or value must match the watch,
 * and changes made from the list, pickers, confirm dialogs or the settings manager must reach
 * watch.settings and redraw the row. open() loads features before building the screen. row() finds
 * a row by its shown name, and toggle(), name() and text() read inside it. watch.settings is keyed
 * by the setting key shifted left eight bits, so key k sits at k * 256.
 */
package com.yf.smart.weloopx.module.device.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.yf.gattlib.db.WhiteApp;
import com.yf.lib.bluetooth.device.task.impl.SettingTask;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.WatchAppTestBase;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.device.setting.defaults.FeatureDefaults;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.address.SelectCityActivity;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.base.service.AppService;
import com.yf.smart.weloopx.module.device.fragment.BackLightOptionFragment;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The watch's settings screen against the stand-in watch. */
@Config(qualifiers = "w400dp-h2000dp")
public class DeviceSettingsTest extends WatchAppTestBase {
    /**
     * Replaced by each open(); the restart-and-reset test opens it twice.
     */
    private DeviceSettingActivity screen;

    @Override
    protected void prepareWatch() {
        // Heart rate and back light both start at 1 on the watch, so the list must open with heart
        // rate on and the back light shown as "Night".
        watch.settings.put(SettingTask.KEY_HEART_RATE << 8, new byte[]{1});
        watch.settings.put(SettingTask.KEY_BACK_LIGHT << 8, new byte[]{1});
    }

    @Test
    public void listShowsTheWatchSettings() {
        open();
        // Firmware upgrade is the first row.
        assertEquals(str(R.string.firmware_upgrade), name(list().getChildAt(0)));
        assertTrue(toggle(R.string.auto_heart_rate).isChecked());
        assertFalse(toggle(R.string.anti_lost).isChecked());
        assertEquals("Night >", text(row(R.string.back_light), R.id.tvFeatureMore));
        assertEquals(" >", text(row(R.string.firmware_upgrade), R.id.tvFeatureMore));

        DeviceManager.getInstance().disconnect();
        settle();
        // Once disconnected, a newly opened settings screen finishes itself.
        assertTrue(Robolectric.buildActivity(DeviceSettingActivity.class).setup().get().isFinishing());
    }

    @Test
    public void switchReachesTheWatchAndARefusalPutsTheRowBack() {
        open();
        // Turning heart rate off writes {0} to the watch, toasts success and leaves the switch
        // off.
        toggle(R.string.auto_heart_rate).performClick();
        later(100);
        assertArrayEquals(new byte[]{0}, watch.settings.get(SettingTask.KEY_HEART_RATE << 8));
        assertEquals(str(R.string.set_success), toast());
        assertFalse(toggle(R.string.auto_heart_rate).isChecked());

        // The watch is busy: the switch just changed shows the watch's state, not the one at opening.
        watch.answer(SettingTask.CMD_SET, (w, r) -> new byte[]{TaskRunner.STATUS_BUSY});
        toggle(R.string.auto_heart_rate).performClick();
        later(100);
        assertEquals(str(R.string.set_failed), toast());
        assertFalse(toggle(R.string.auto_heart_rate).isChecked());
        // The busy reply leaves the watch at {0}, and the row keeps showing that.
        assertArrayEquals(new byte[]{0}, watch.settings.get(SettingTask.KEY_HEART_RATE << 8));
    }

    @Test
    public void smbIdReachesTheWatchAndTheSyncDialogCloses() {
        open();
        row(R.string.scan_id).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // The scan screen's result carries the ID in the "ID" extra; the screen sends it to the
        // watch as UTF-8 text under the SMB key.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("ID", "A0:B1:C2:D3:E4:F5"));
        later(100);
        assertEquals("A0:B1:C2:D3:E4:F5", new String(watch.settings.get(SettingTask.KEY_SMB_MAC << 8), StandardCharsets.UTF_8));
        // No "loading" fragment remains, so the sync dialog was dismissed after the send.
        assertNull(fragment().getChildFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void backLightPickerSetsTheMode() {
        open();
        row(R.string.back_light).performClick();
        settle();
        BackLightOptionFragment picker = (BackLightOptionFragment) fragment().getChildFragmentManager().findFragmentByTag("back_light");
        ListView options = (ListView) picker.getDialog().findViewById(R.id.option_list);
        // Option position 2 becomes byte 2 on the watch, and the row then reads "Off".
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        later(100);
        assertArrayEquals(new byte[]{2}, watch.settings.get(SettingTask.KEY_BACK_LIGHT << 8));
        assertEquals(str(R.string.sync_success), toast());
        assertEquals("Off >", text(row(R.string.back_light), R.id.tvFeatureMore));
    }

    @Test
    public void restartAndResetReachTheWatchAndCloseTheScreen() {
        List<Byte> actions = new ArrayList<>();
        // Records the action byte r[1] of each action command. The first answer is STATUS_ERROR
        // and every later one is 0, so the first restart fails and leaves the screen open, while
        // the second closes it.
        watch.answer(SettingTask.CMD_ACTION, (w, r) -> {
            actions.add(r[1]);
            return new byte[]{(byte) (actions.size() == 1 ? TaskRunner.STATUS_ERROR : 0)};
        });
        open();
        row(R.string.restart_device).performClick();
        confirm("restartDevice", true);
        assertFalse(screen.isFinishing());
        row(R.string.restart_device).performClick();
        confirm("restartDevice", true);
        assertTrue(screen.isFinishing());

        // A package added before the reset must be gone afterwards, while the default white-list
        // entry comes back.
        WhiteApp.addWhiteApp("com.example.chat");
        open();
        row(R.string.recover_device).performClick();
        confirm("resetDevice", true);
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList((byte) SettingTask.ACTION_RESTART, (byte) SettingTask.ACTION_RESTART,
                (byte) SettingTask.ACTION_RESET), actions);
        // The reset also clears the stored do-not-disturb time to four zero bytes.
        assertArrayEquals(new byte[4], UserManager.getInstance().getConfigDao().getBytes("antiDisturbTime"));
        assertTrue(WhiteApp.isWhiteApp("com.tencent.mm"));
        assertFalse(WhiteApp.isWhiteApp("com.example.chat"));
    }

    @Test
    public void weatherWithoutGpsAsksThenThePickedCityIsShown() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and weather is off, so switching weather on opens the weatherConfirm dialog.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        UserManager.getInstance().getConfigDao().putInt("KEY_WEATHER_ENABLE", 0);
        open();
        toggle(R.string.real_time_weather).performClick();
        // Answering cancel leads to the city picker, started for a result.
        confirm("weatherConfirm", false);

        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built from the very intent the screen started, so its result can be handed
        // back under that intent.
        SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, pick.intent).setup().get();
        idle();
        ListView list = (ListView) cities.findViewById(R.id.lvCities);
        assertEquals(8, list.getCount());
        // Picks position 1 of the 8 cities; a null view is enough for this list's click handling.
        list.performItemClick(null, 1, 1);
        idle();
        assertTrue(cities.isFinishing());
        // Returns the picker's own result code and intent to the settings screen.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        later(100);

        assertArrayEquals(new byte[]{1}, watch.settings.get(SettingTask.KEY_WEATHER_SWITCH << 8));
        assertTrue(toggle(R.string.real_time_weather).isChecked());
        assertEquals("上海", text(row(R.string.real_time_weather), R.id.tvFeatureTitle));
        byte[] weather = watch.settings.get(SettingTask.KEY_WEATHER << 8);
        // The weather record carries the city name as UTF-8 from byte 4 to the end, after a 4-byte
        // header.
        assertEquals("上海", new String(weather, 4, weather.length - 4, StandardCharsets.UTF_8));
    }

    @Test
    public void weatherWithGpsTakesTheCityNearestThePhone() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.3);
        here.setLongitude(120.2);
        assertEquals("杭州", locatedWeatherCity(here));
        byte[] weather = watch.settings.get(SettingTask.KEY_WEATHER << 8);
        assertEquals("杭州", new String(weather, 4, weather.length - 4, StandardCharsets.UTF_8));
    }

    @Test
    public void weatherWithGpsButNoLocationShowsTheLocatingFailed() {
        // With no location simulated, the row shows the first two characters of the
        // locating-failed text followed by "...".
        assertEquals(str(R.string.gps_location_fail).substring(0, 2) + "...", locatedWeatherCity(null));
    }

    /** Switches weather on with GPS on, no city known and the location service (AppService) running; the row's city. */
    private String locatedWeatherCity(Location here) {
        // AppService is created before the location is simulated and destroyed only after the
        // toggle has been handled.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
        if (here != null) {
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        }
        // Clearing the city and turning weather off makes the toggle locate the phone instead of
        // using a stored city.
        WeatherManager.getInstance().updateCity("");
        UserManager.getInstance().getConfigDao().putInt("KEY_WEATHER_ENABLE", 0);
        open();
        toggle(R.string.real_time_weather).performClick();
        later(100);
        service.destroy();
        assertTrue(toggle(R.string.real_time_weather).isChecked());
        return text(row(R.string.real_time_weather), R.id.tvFeatureTitle);
    }

    @Test
    public void featureChangedByTheManagerRedrawsItsRow() {
        open();
        // The change comes from DeviceSettingManager, not from the screen; the row must still
        // redraw.
        DeviceSettingManager.getInstance().putFeature(FeatureType.antiLost, true, null);
        later(100);
        assertTrue(toggle(R.string.anti_lost).isChecked());
    }

    /** Loads the watch's settings as the Bluetooth service does (BluetoothServiceStub.start), then opens the screen. */
    private void open() {
        // Initialised with 0, then filled from the device, the user and the default features
        // before the screen reads them.
        DeviceSettingManager.getInstance().init(RuntimeEnvironment.getApplication(), (byte) 0);
        DeviceSettingManager.getInstance().updateFeature(DeviceManager.getInstance(), UserManager.getInstance(),
                FeatureDefaults.getDefaults());
        settle();
        screen = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
        // later(100) gives the screen time to load its rows before a test looks them up.
        later(100);
    }

    private Fragment fragment() {
        return screen.getFragmentManager().findFragmentById(R.id.device_setting_fragment);
    }

    private RecyclerView list() {
        // The fragment's root view is the RecyclerView holding the rows.
        return (RecyclerView) fragment().getView();
    }

    private void confirm(String tag, boolean ok) {
        // Settling first commits the dialog fragment, so findFragmentByTag can see it.
        settle();
        ConfirmDialog dialog = (ConfirmDialog) fragment().getChildFragmentManager().findFragmentByTag(tag);
        // ok chooses the sure button, otherwise cancel; later(100) then lets the reply from watch
        // come back.
        dialog.getDialog().findViewById(ok ? R.id.rv_tv_sure : R.id.rv_tv_cancel).performClick();
        later(100);
    }

    /**
     * Searches only the rows currently laid out as children of the list; the tall w400dp-h2000dp
     * screen keeps every row laid out. If none matches, the test fails here, and the null return
     * is never used.
     */
    private View row(int name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (str(name).equals(name(list().getChildAt(i)))) {
                return list().getChildAt(i);
            }
        }
        fail("no row " + str(name));
        return null;
    }

    /**
     * The switch inside the row with this name; rows without a switch give null.
     */
    private Switch toggle(int name) {
        return (Switch) row(name).findViewById(R.id.swFeature);
    }

    private static String name(View row) {
        return text(row, R.id.tvFeatureName);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Resolves a string resource in the app's current locale, so row names match whatever the list
     * shows.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
