/*
 * Robolectric tests of the firmware upgrade screen. The screen compares the watch's firmware
 * version with the catalogue's, and an upgrade runs download, data sync and transfer before the
 * watch restarts on the new version. prepareWatch() adds firmware handling to watch and makes
 * RxJava's io work run inline; resetRx() undoes that after each test. open() builds the screen,
 * upgrade() clicks its button and waits for the transfer, and text() reads a view.
 */
package com.yf.smart.weloopx.module.device.module.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.task.impl.SendBlobTask;
import com.yf.lib.bus.EventBus;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.WatchAppTestBase;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.event.SyncDataExitEvent;
import com.yf.smart.weloopx.module.base.action.ActionDispatcher;
import com.yf.smart.weloopx.module.base.action.ActionEvent;
import com.yf.standin.watch.WatchFirmware;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The firmware screen against the stand-in server's catalogue (NOW2: V 4.90) and the watch (V 4.80). */
public class FirmwareUpgradeTest extends WatchAppTestBase {
    /**
     * Set by open(); each call replaces it with a fresh screen.
     */
    private FirmwareUpgradeActivity screen;

    @Override
    protected void prepareWatch() {
        // Adds firmware handling to watch before the test connects to it.
        WatchFirmware.install(watch);
        // the data sync stores the watch's records on RxJava's io scheduler: run it in step
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        // RxJavaPlugins is process-wide, so the inline io scheduler would otherwise carry into
        // later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void showsTheWatchVersionAndTheNewerOneOrThatNoneIsNewer() {
        open();
        assertEquals("Watch firmware: V 4.80", text(R.id.tvFirmwareVersion));
        assertEquals("New firmware V 4.90 (2026-11-20, WeLoop firmware team)", text(R.id.tvFirmwareStatus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnFirmwareUpgrade).getVisibility());

        DeviceManager.getInstance().disconnect();
        // identity[2] holds the watch's version string. Disconnecting first and connecting again
        // makes the app read the changed identity before the screen reopens.
        watch.identity[2] = "V 4.90";
        DeviceManager.getInstance().connect(watch.address, watch.name);
        settle();
        open();
        assertEquals("The watch has the newest firmware", text(R.id.tvFirmwareStatus));
        assertEquals(View.GONE, screen.findViewById(R.id.btnFirmwareUpgrade).getVisibility());
    }

    @Test
    public void downloadSyncAndTransferReachTheWatchWhichThenRunsTheNewVersion() {
        open();
        upgrade();
        // The upgrade ran the data sync before the transfer.
        assertTrue(DeviceManager.getInstance().isDataSynced());
        assertEquals("The watch now runs V 4.90", text(R.id.tvFirmwareStatus));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.pbFirmware)).getProgress());
        byte[] image = watch.received.get(SendBlobTask.KIND_FIRMWARE);
        // The full 6000-byte image arrived, and its first 17 bytes form the header line for the
        // new version.
        assertEquals(6000, image.length);
        assertTrue(new String(image, 0, 17, StandardCharsets.UTF_8).startsWith("WLFW NOW2 V 4.90\n"));

        later(1000); // the watch restarts
        later(10000); // the phone reconnects
        assertEquals("V 4.90", DeviceManager.getInstance().getSoftVersion());
        // the sync the app's service starts once the watch is back leaves the screen's outcome alone
        ActionDispatcher.getInstance().dispatch(new ActionEvent().setAutoSync(true));
        settle();
        assertEquals("The watch now runs V 4.90", text(R.id.tvFirmwareStatus));
        assertEquals("Watch firmware: V 4.90", text(R.id.tvFirmwareVersion));
    }

    @Test
    public void timeoutMidTransferResumesFromTheOffsetReached() {
        List<Integer> offsets = new ArrayList<>();
        // A one-element array, because the lambda below cannot assign a local variable, and only
        // the first chunk at offset 3000 or more may be dropped.
        boolean[] dropped = {false};
        watch.answer(SendBlobTask.CMD_SEND, (w, r) -> {
            // The chunk offset is 16-bit little-endian in bytes 3 and 4: r[3] = 0xB8 and r[4] =
            // 0x0B give 184 + 11 * 256 = 3000.
            int offset = (r[3] & 0xFF) | (r[4] & 0xFF) << 8;
            offsets.add(offset);
            if (offset >= 3000 && !dropped[0]) {
                dropped[0] = true;
                // Returning null sends no reply, so the phone's send of this chunk times out.
                return null;
            }
            return w.receive(w, r);
        });
        open();
        upgrade();
        // 11 s lets the unanswered chunk time out and the transfer resume and finish.
        later(11000);
        int lost = offsets.stream().filter(o -> o >= 3000).findFirst().get();
        // The offset sent right after the dropped one equals it, so the transfer resumed at the
        // offset it had reached rather than from 0.
        assertEquals(lost, (int) offsets.get(offsets.indexOf(lost) + 1));
        assertEquals("The watch now runs V 4.90", text(R.id.tvFirmwareStatus));
        assertEquals(6000, watch.received.get(SendBlobTask.KIND_FIRMWARE).length);
    }

    @Test
    public void aSyncEndWithNoUpgradeAskedLeavesNoneUnderWay() {
        open();
        // A sync ending while no upgrade was asked for must not start a transfer.
        EventBus.getInstance().post(new SyncDataExitEvent());
        later(1000);
        assertFalse(FirmwareUpgradePresenter.isUpgrading());
    }

    @Test
    public void lowBatteryEndsWithTheBatteryMessage() {
        // 10 percent is below the 20 percent the status message names.
        watch.setBattery(10);
        open();
        upgrade();
        assertEquals("The watch's battery is too low: charge it to at least 20 percent", text(R.id.tvFirmwareStatus));
    }

    @Test
    public void failedDownloadShowsItsError() {
        open();
        // With the server's tokens cleared, the download gets a 404, shown as the status text.
        server.tokens.clear();
        upgrade();
        assertEquals("Download failed: Not Found (404)", text(R.id.tvFirmwareStatus));
    }

    private void open() {
        screen = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        settle();
    }

    /** Starts the upgrade; the transfer follows the data sync a second later. */
    private void upgrade() {
        screen.findViewById(R.id.btnFirmwareUpgrade).performClick();
        settle();
        later(1000);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
