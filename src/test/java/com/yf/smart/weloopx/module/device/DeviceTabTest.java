/*
 * Robolectric tests of the device tab on the main screen. Choosing a watch type opens the scanner,
 * which lists watches that advertise; confirming one connects it. The dashboard then follows
 * connection state, unbinding and firmware entries. openScanner() walks from the type picker to
 * the scanner, and shown() reads a view's visibility. Each scan start is followed by later(1000)
 * and later(200). A connect made on another thread is waited for by polling with settle().
 */
package com.yf.smart.weloopx.module.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.gattlib.manager.GattManager;
import com.yf.lib.bus.EventBus;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.event.FirmwareUpgradeEvent;
import com.yf.smart.weloopx.module.device.fragment.BigFeatureFragment;
import com.yf.smart.weloopx.module.device.fragment.ConnectingDialogFragment;
import com.yf.smart.weloopx.module.device.fragment.DeviceScanFragment;
import com.yf.smart.weloopx.module.device.fragment.SelectDeviceTypeFragment;
import com.yf.standin.watch.StandInWatch;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class DeviceTabTest extends WatchTestBase {

    /**
     * Opens the tab, checks that the type picker shows, then picks position 0 and checks that the
     * scanner replaced it.
     */
    private void openScanner() {
        openDeviceTab();
        assertTrue(child() instanceof SelectDeviceTypeFragment);
        clickItem((ListView) find(R.id.lvDeviceType), 0);
        assertTrue(child() instanceof DeviceScanFragment);
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private boolean shown(int id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void scannerListsTheWatchConfirmingConnectsAndTheDashboardShowsIt() throws Exception {
        watch.start();
        openScanner();
        later(1000); // the scanner starts a second after the call
        // The extra 200 ms lets the started scan report the advertising watch before the list is
        // read.
        later(200);
        ListView found = (ListView) find(R.id.listViewScanner);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(((TextView) found.getAdapter().getView(0, null, found)).getText().toString().startsWith("WeLoop W1"));

        clickItem(found, 0);
        // Runs the pending transaction now, so the confirm dialog fragment can be found by its
        // tag.
        main.getFragmentManager().executePendingTransactions();
        ((android.app.DialogFragment) child().getChildFragmentManager().findFragmentByTag("connectConfirm")).getDialog()
                .findViewById(R.id.rv_tv_sure).performClick();
        // The dialog connects after 3 s on a thread of its own, which needs the main looper running.
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, sleeping 20 ms and settling each round, until the device info
        // reports installed; the asserts below then show whether it got there in time.
        while (!DeviceManager.getInstance().getDeviceInfo().isInstalled() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            settle();
        }
        assertTrue(child() instanceof BigFeatureFragment);
        assertEquals("ID: W1", ((TextView) find(R.id.device_id)).getText().toString());
        assertEquals("Connected: Watch", ((TextView) find(R.id.device_name)).getText().toString());
        assertTrue(DeviceManager.getInstance().hasBoundDevice());
    }

    @Test
    public void aWatchWithNoNameGoesByItsAddressAndADialogClosedFirstConnectsNone() throws Exception {
        openDeviceTab();
        // A device with no name, so the dialog must fall back to the address in its message.
        BluetoothDevice nameless = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:05");
        ConnectingDialogFragment.show(main, nameless, "");
        settle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("connecting");
        assertTrue(shadowOf((ProgressDialog) dialog.getDialog()).getMessage().toString().contains("Watch AA:BB:CC:DD:EE:05"));
        dialog.dismiss(); // closed within the 3 s before the connect, not cancelled
        settle();
        // Waiting 3.5 s passes the 3 s point at which a connect would begin; the empty MAC address
        // afterwards shows that none started.
        Thread.sleep(3500);
        settle();
        assertEquals("", DeviceManager.getInstance().getMacAddress());
    }

    @Test
    public void watchesOfOneNameListOncePerAddress() {
        watch.start();
        // A second watch with the same name but another address: the list must hold two entries,
        // one per address.
        new StandInWatch("AA:BB:CC:DD:EE:02", "WeLoop W1").start();
        openScanner();
        later(1000); // the scanner starts a second after the call
        later(200);
        assertEquals(2, ((ListView) find(R.id.listViewScanner)).getAdapter().getCount());
    }

    @Test
    public void theFilterBoxListsOnlyWatchesWithTheIdAndSearchScansAnew() {
        // The filter box shows only with this setting on.
        AppConfig.getInstance().setDeviceFilterEnabled(true);
        watch.start();
        new StandInWatch("AA:BB:CC:DD:EE:03", "WeLoop W3").start();
        openScanner();
        later(1000); // the scanner starts a second after the call
        later(200);
        ListView found = (ListView) find(R.id.listViewScanner);
        assertEquals(2, found.getAdapter().getCount());

        EditText id = (EditText) find(R.id.etDeviceId);
        // Lower-case "w3" must still match the watch named with "W3".
        id.setText("w3");
        shadowOf(main).setCurrentFocus(id); // typing focuses the box
        find(R.id.btnSearch).performClick();
        later(1000); // the scanner starts a second after the call
        later(200);
        // The same adapter now holds one entry, so Search cleared the earlier results and scanned
        // again.
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(((TextView) found.getAdapter().getView(0, null, found)).getText().toString().startsWith("WeLoop W3"));
    }

    @Test
    public void scannerShowsBluetoothOffAndFailedPanels() {
        new StandInWatch("AA:BB:CC:DD:EE:09", "Other 9").start(); // not a kind of watch the app pairs with
        // Bluetooth is off before the scanner opens, so the Bluetooth-off panel shows and the
        // failed panel stays hidden.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        openScanner();
        assertTrue(shown(R.id.rl_bluetooth));
        assertFalse(shown(R.id.rlDeviceSearchFail));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth back on, Research hides the off panel and shows the scanning animation.
        find(R.id.btnResearch).performClick();
        assertFalse(shown(R.id.rl_bluetooth));
        assertTrue(shown(R.id.gifView));
        // After 16 s with only a device the app does not pair with advertising, the failed panel
        // shows and the list is empty.
        later(16000);
        assertTrue(shown(R.id.rlDeviceSearchFail));
        assertEquals(0, ((ListView) find(R.id.listViewScanner)).getAdapter().getCount());
    }

    @Test
    public void theDashboardGreysOutOnDisconnect() {
        connect();
        openDeviceTab();
        assertTrue(child() instanceof BigFeatureFragment);
        // Full alpha while connected; on disconnect the icon drops to 0.4 and the name line reads
        // "Disconnected", while the dashboard fragment stays in place.
        assertEquals(1f, find(R.id.device_icon).getAlpha(), 0);

        watch.disconnect();
        settle();
        assertTrue(child() instanceof BigFeatureFragment);
        assertEquals("Disconnected", ((TextView) find(R.id.device_name)).getText().toString());
        assertEquals(0.4f, find(R.id.device_icon).getAlpha(), 0);
    }

    @Test
    public void unbindingReturnsToThePickerAndForgetsTheWatch() {
        connect();
        openDeviceTab();
        // This line belongs to the main activity, not the tab's fragment, so it survives the
        // fragment switch and shows the unbind too.
        TextView line = main.findViewById(R.id.tvDeviceState); // the main screen's device line
        assertEquals("Watch NOW2: Connected", line.getText().toString());
        find(R.id.device_problem).performClick();
        // device_problem opens a confirm dialog; its sure button performs the unbind.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.rv_tv_sure).performClick();
        settle();
        assertTrue(child() instanceof SelectDeviceTypeFragment);
        assertEquals("No watch", line.getText().toString());
        assertFalse(DeviceManager.getInstance().hasBoundDevice());
        // After unbinding, the tab goes back to the type picker, nothing is bound and the device
        // info reads disconnected.
        assertTrue(DeviceManager.getInstance().getDeviceInfo().isDisconnected());

        // The watch advertises again: a rescan finds it.
        clickItem((ListView) find(R.id.lvDeviceType), 0);
        later(1000); // the scanner starts a second after the call
        later(200);
        assertEquals(1, ((ListView) find(R.id.listViewScanner)).getAdapter().getCount());
    }

    @Test
    public void firmwareEntriesOpenTheUpgradeAndShowTheTestTransfer() throws Exception {
        // Both the flag and the 4096-byte file are written before connect() and openDeviceTab(),
        // so they exist when the dashboard is built.
        GattManager.getInstance().putBoolean("KEY_SERVER_ALPHA", true);
        FileUtils.writeByteArrayToFile(new File(Environment.getExternalStorageDirectory(), "app_rel.bin"), new byte[4096]);
        connect();
        openDeviceTab();
        // The upgrade row starts hidden and shows once a FirmwareUpgradeEvent(true) is posted.
        assertFalse(shown(R.id.rlFirmwareUpgrade));
        EventBus.getInstance().post(new FirmwareUpgradeEvent(true));
        assertTrue(shown(R.id.rlFirmwareUpgrade));
        find(R.id.btnFirmwareUpgrade).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(".FirmwareUpgradeActivity"));

        TextView ota = (TextView) find(R.id.ota_test);
        // Before a transfer the OTA test entry shows watch.identity[1]; once one is under way it
        // reads "upgrade...".
        assertEquals(watch.identity[1], ota.getText().toString());
        watch.silent = true; // the transfer stays under way
        ota.performClick();
        settle();
        assertEquals("upgrade...", ota.getText().toString());
    }
}
