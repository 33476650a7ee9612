package com.yf.smart.weloopx.module.device;

import android.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.yf.lib.bluetooth.scan.DeviceScanner;
import com.yf.smart.weloopx.AppTestBase;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The stand-in watch, and the app's device tab on the main screen. */
public abstract class WatchTestBase extends AppTestBase {
    /**
     * Each extra watch a test starts uses a different address from this one.
     */
    protected final StandInWatch watch = new StandInWatch("AA:BB:CC:DD:EE:01", "WeLoop W1");
    protected MainEntryActivity main;

    /**
     * Runs both before and after each test, so a watch bound or a scan left running never reaches
     * the next test.
     */
    @Before
    @After
    public void forget() {
        DeviceManager.getInstance().unbind();
        DeviceScanner.getInstance().forceStopScan();
        // Gives the stop and unbind callbacks time to run before the scanner's field is cleared.
        later(1000);
        // The scanner keeps the adapter's LE scanner for the process; each test has a new adapter.
        ReflectionHelpers.setField(DeviceScanner.getInstance(), "leScanner", null);
    }

    /** The main screen on its device tab. */
    protected void openDeviceTab() {
        main = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
        main.selectTab(MainEntryActivity.TAB_DEVICE);
        settle();
    }

    /** The fragment the device tab shows. */
    protected Fragment child() {
        // Two levels: the tab's fragment in main_container, then the fragment it shows in
        // R.id.fragment.
        return main.getFragmentManager().findFragmentById(com.yf.smart.weloopx.R.id.main_container)
                .getChildFragmentManager().findFragmentById(com.yf.smart.weloopx.R.id.fragment);
    }

    protected View find(int id) {
        return child().getView().findViewById(id);
    }

    protected void connect() {
        // The watch must be advertising before the connect is asked for.
        watch.start();
        DeviceManager.getInstance().connect(watch.address, watch.name);
        settle();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        // The position is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }
}
