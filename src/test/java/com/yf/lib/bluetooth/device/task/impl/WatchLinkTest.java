package com.yf.lib.bluetooth.device.task.impl;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.command.Command;
import com.yf.lib.bluetooth.command.CommandCallbackAdapter;
import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.common.DeviceInfo;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.lib.bluetooth.command.params.DeviceConfigParam;
import com.yf.lib.bluetooth.command.params.FindPhoneParam;
import com.yf.lib.bluetooth.command.params.FirmwareParam;
import com.yf.lib.bluetooth.command.params.WearModeParam;
import com.yf.lib.bluetooth.command.result.BatteryPowerResult;
import com.yf.lib.bluetooth.command.result.ConfigResult;
import com.yf.lib.bluetooth.command.result.DataResult;
import com.yf.lib.bluetooth.connector.ConnectManager;
import com.yf.lib.bluetooth.connector.ConnectionState;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bluetooth.device.DeviceRegistry;
import com.yf.lib.bluetooth.scan.DeviceScanResult;
import com.yf.lib.bluetooth.scan.DeviceScanner;
import com.yf.lib.bluetooth.scan.ScanListener;
import com.yf.lib.bluetooth.scan.ScanTrigger;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.yf.smart.weloopx.AppTestBase.later;
import static com.yf.smart.weloopx.AppTestBase.settle;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    /**
     * The id under which ConnectManager tracks the link; every connect, send and state query uses
     * it.
     */
    private static final String ID = "watch-1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its address is the one scanned for and connected to, and its battery, blobs and silent flag
     * are set per test.
     */
    private final StandInWatch watch = new StandInWatch("AA:BB:CC:DD:EE:01", "WeLoop W1");
    /** Protocol states (a DeviceInfo, or "lost") and watch commands, as the registry reports them. */
    private final List<Object> events = new ArrayList<>();
    private final DeviceRegistry.Listener listener = new DeviceRegistry.Listener() {
        @Override
        public void onProtocol(Object deviceId, DeviceInfo info) {
            // A null DeviceInfo marks a lost protocol and is stored as "lost", so tests can
            // compare it by string.
            events.add(info == null ? "lost" : info);
        }

        @Override
        public void onCommand(Object deviceId, Command command) {
            events.add(command);
        }
    };

    @Before
    public void setUp() {
        // The watch starts advertising before the manager is initialised and the listener added,
        // so the connect in a test finds it.
        watch.start();
        ConnectManager.getInstance().init(app);
        DeviceRegistry.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        // The manager is shut down and its work settled before the listener goes, so a disconnect
        // event lands in this test's list.
        ConnectManager.getInstance().onDestroy(app);
        settle();
        DeviceRegistry.getInstance().removeListener(listener);
        // The timeout is static and is lowered in silentWatchGivesTimeout, so it is restored to
        // 10000 ms for later tests.
        TaskRunner.timeoutMs = 10000;
    }

    @Test
    public void scanFindsTheWatch() {
        List<DeviceScanResult> found = new CopyOnWriteArrayList<>();
        ScanListener scanListener = found::add;
        DeviceScanner.getInstance().addListener(scanListener);
        DeviceScanner.getInstance().startScan(app);
        later(1000); // the scanner starts a second after the call
        later(100); // the watch's next advertisement
        DeviceScanner.getInstance().removeListener(scanListener);
        // Stopping is forced after the listener is removed, and a further second lets the stop run
        // out.
        DeviceScanner.getInstance().forceStopScan();
        later(1000);

        assertEquals("WeLoop W1", found.get(0).getName());
        assertEquals(watch.address, found.get(0).getAddress());
    }

    @Test
    public void resultsOfOneAddressAreOneWatchAndNamelessOnesStayApart() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        DeviceScanResult first = new DeviceScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), -50, 1, null);
        DeviceScanResult again = new DeviceScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), -60, 2, null);
        DeviceScanResult other = new DeviceScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"), -50, 1, null);
        assertFalse(first.equals(other));
        // Two results for one address with different signal and count are equal and hash alike, so
        // a set holds one of them.
        assertEquals(1, new HashSet<>(Arrays.asList(first, again)).size());
    }

    @Test
    public void aTriggersStopWithoutItsStartLeavesAnotherOwnersScan() {
        DeviceScanner.getInstance().startScan(app);
        later(1000);
        // A fresh trigger that never started a scan asks to stop at once.
        new ScanTrigger(app, new Handler(Looper.getMainLooper())).scheduleStop(0);
        later(1000);
        // the scanner keeps the LE scanner it first used, maybe of an earlier test's adapter
        ShadowBluetoothLeScanner le = Shadow.extract(ReflectionHelpers.getField(DeviceScanner.getInstance(), "leScanner"));
        // The running scan still has its callback registered, so the stop did not end the scan
        // started above.
        assertFalse(le.getScanCallbacks().isEmpty());
        DeviceScanner.getInstance().forceStopScan();
        later(1000);
    }

    @Test
    public void isConnectedTellsTheLinkState() {
        assertFalse(ConnectManager.getInstance().isConnected(ID));
        connect();
        // The link counts as connected as soon as connect has settled.
        assertTrue(ConnectManager.getInstance().isConnected(ID));
        settle();
        assertEquals(ConnectionState.connected, ConnectManager.getInstance().getState(ID));
        // After a disconnect has settled, the link is reported not connected.
        ConnectManager.getInstance().disconnectDevice(ID);
        settle();
        assertFalse(ConnectManager.getInstance().isConnected(ID));
    }

    @Test
    public void aPhoneWithoutBluetoothEndsTheAttemptDisconnected() {
        // With Bluetooth reported unsupported, the connect attempt ends in the disconnected state.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        connect();
        assertEquals(ConnectionState.disconnected, ConnectManager.getInstance().getState(ID));
    }

    @Test
    public void connectsThenReconnectsAfterADisconnect() {
        connect();
        assertEquals(ConnectionState.connected, ConnectManager.getInstance().getState(ID));
        // The first event is the protocol report, and its model is NOW2.
        assertEquals(DeviceModel.NOW2, ((DeviceInfo) events.get(0)).getDeviceModel());

        ConnectManager.getInstance().disconnectDevice(ID);
        settle();
        assertEquals(ConnectionState.disconnected, ConnectManager.getInstance().getState(ID));
        // The disconnect adds "lost" as the second event.
        assertEquals("lost", events.get(1));

        connect();
        assertEquals(ConnectionState.connected, ConnectManager.getInstance().getState(ID));
        assertTrue(events.get(2) instanceof DeviceInfo);
        // A command on the re-made link still succeeds.
        assertEquals(TaskResultCode.success, send(CommandType.restart, null)[0]);
    }

    @Test
    public void commandsGiveWhatTheWatchHolds() {
        connect();
        // The wear mode is written first, so the config read returns it; vertical left hand also
        // reports a vertical display.
        send(CommandType.setWearMode, new WearModeParam(WearMode.verticalLeftHand));
        Object[] config = send(CommandType.configDevice, new DeviceConfigParam());
        // The battery is set just before the read, so 57 comes back.
        watch.setBattery(57);
        Object[] battery = send(CommandType.getBatteryPower, null);

        assertEquals(TaskResultCode.success, config[0]);
        assertEquals(WearMode.verticalLeftHand, ((ConfigResult) config[1]).getWearMode());
        assertTrue(((ConfigResult) config[1]).isVerticalDisplay());
        assertEquals(57, ((BatteryPowerResult) battery[1]).getPower());
    }

    @Test
    public void filesGoBothWaysInChunksAndFirmwareNeedsBattery() {
        connect();
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            // Bytes count 0 to 127, then wrap to -128 at 128 and repeat from 0 at 256, so the
            // image is not uniform.
            image[i] = (byte) i;
        }
        FirmwareParam firmware = new FirmwareParam();
        firmware.setData(image);
        List<Long> progress = new ArrayList<>();
        // Progress offsets are collected. More than one means several chunks were sent, and the
        // last offset equals the 1000-byte length.
        Object[] sent = send(CommandType.sendFirmware, firmware, progress);
        // The blob is placed on the watch before the read asks for it.
        watch.blobs.put(ReadBlobTask.KIND_SPORT, image);
        Object[] read = send(CommandType.getSportOriginal, null);
        watch.setBattery(10);
        // At battery 10 the same firmware is refused with batteryLower instead of being sent.
        Object[] refused = send(CommandType.sendFirmware, firmware);

        assertEquals(TaskResultCode.success, sent[0]);
        assertArrayEquals(image, watch.received.get(SendBlobTask.KIND_FIRMWARE));
        assertTrue(progress.size() > 1);
        assertEquals(1000L, (long) progress.get(progress.size() - 1));
        assertArrayEquals(image, ((DataResult) read[1]).getData());
        assertEquals(TaskResultCode.batteryLower, refused[0]);
    }

    @Test
    public void silentWatchGivesTimeout() {
        connect();
        // With the watch silent and the timeout at 50 ms, settling alone does not end the command:
        // result[0] is still null until later(100) passes the timeout.
        TaskRunner.timeoutMs = 50;
        watch.silent = true;
        Object[] result = send(CommandType.restart, null);
        assertNull(result[0]);
        later(100);
        assertEquals(TaskResultCode.errorTimeout, result[0]);
    }

    @Test
    public void cancelledTransferEndsWithErrorCancel() {
        connect();
        // A silent watch never answers, so the transfer stays active until it is cancelled.
        watch.silent = true;
        FirmwareParam firmware = new FirmwareParam();
        firmware.setData(new byte[500]);
        Object[] result = send(CommandType.sendFirmware, firmware);
        CommandTask task = (CommandTask) result[2];
        assertTrue(task.isActive());

        // Cancelling ends the task with errorCancel once settled, and the task is no longer
        // active.
        task.cancel();
        settle();
        assertEquals(TaskResultCode.errorCancel, result[0]);
        assertFalse(task.isActive());
    }

    @Test
    public void watchCommandReachesTheListener() {
        connect();
        watch.send(CommandType.onFindPhone);
        settle();

        // Index 1, because index 0 holds the DeviceInfo from connecting.
        Command command = (Command) events.get(1);
        assertEquals(CommandType.onFindPhone, command.getType());
        // The find-phone parameters carry the watch's advertised name and address.
        assertEquals("WeLoop W1", ((FindPhoneParam) command.getParam()).getName());
        assertEquals(watch.address, ((FindPhoneParam) command.getParam()).getAddress());
    }

    private void connect() {
        ConnectManager.getInstance().connectDevice(ID, watch.address, 1, true, false);
        // Settling lets the whole connection sequence run before the test goes on.
        settle();
    }

    private Object[] send(CommandType type, CommandPayload payload) {
        return send(type, payload, new ArrayList<>());
    }

    /** Submits a command and lets everything run; the array gets its code, result and task. */
    private Object[] send(CommandType type, CommandPayload payload, List<Long> progress) {
        // Slot 0 gets the result code, 1 the result and 2 the task. Slots 0 and 1 stay null if the
        // command has not completed by the time settle returns.
        Object[] out = new Object[3];
        out[2] = new Command(type, payload, new CommandCallbackAdapter() {
            @Override
            public void onProgress(long offset, long total) {
                progress.add(offset);
            }

            @Override
            public void onComplete(TaskResultCode code, CommandResult result) {
                out[0] = code;
                out[1] = result;
            }
        }).submitTo(ID);
        settle();
        return out;
    }
}
