/*
 * Checks the phone-side ANCS GATT server across a Bluetooth on/off cycle. Turning the adapter on
 * by broadcast makes GattManager publish the ANCS service. A posted notification then shows up in
 * the notification-source value. Attribute requests the watch writes to the control point are
 * answered on the data source, and turning Bluetooth off closes the server.
 */
package com.yf.gattlib.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.yf.gattlib.server.service.ancs.AncsService;
import com.yf.gattlib.server.service.ancs.AncsServiceController;
import com.yf.gattlib.server.service.ancs.AncsUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AncsServerTest {

    private static final String WATCH = "AA:BB:CC:DD:EE:02";

    @Test
    public void bluetoothOnOpensTheAncsServerThatAnswersTheWatchAndOffClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // The shadow's state is set as well as broadcast, so adapter queries agree with what the
        // receiver was told.
        setBluetooth(app, BluetoothAdapter.STATE_ON);

        AncsService ancs = GattManager.getInstance().getAncsService();
        // The server is a private GattManager field, read by reflection so its shadow can replay
        // the watch's writes and record the responses.
        BluetoothGattServer server = ReflectionHelpers.getField(GattManager.getInstance(), "server");
        ShadowBluetoothGattServer shadowServer = shadowOf(server);
        BluetoothGattService service = ancs.getService();
        assertTrue(server.getServices().contains(service));
        assertEquals(AncsUuids.ANCS_SERVICE_UUID, service.getUuid());
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        // The test addresses the characteristics by index from here on: 0 notification source, 1
        // control point, 2 data source.
        assertEquals(Arrays.asList(AncsUuids.Characteristics.NOTIFICATION_SOURCE_UUID,
                AncsUuids.Characteristics.CONTROL_POINT_UUID, AncsUuids.Characteristics.DATA_SOURCE_UUID),
                Arrays.asList(characteristics.get(0).getUuid(), characteristics.get(1).getUuid(), characteristics.get(2).getUuid()));

        ancs.pushMessage(WATCH);
        ((AncsServiceController) ancs.getController()).postNotification(7, "com.tencent.mm", "Anna", "Hello there");
        // ANCS layout: event, flags, category and count bytes, then uid 7 as four little-endian
        // bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 7, 0, 0, 0}, characteristics.get(0).getValue());

        // Get Notification Attributes of uid 7: title (at most 3 bytes) and message (at most 32).
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(WATCH);
        // Command 0, uid 7 in four little-endian bytes, then attribute 1 with length 3,0 and
        // attribute 3 with length 32,0.
        byte[] request = {0, 7, 0, 0, 0, 1, 3, 0, 3, 32, 0};
        // Arguments: request id 1, not a prepared write, response needed, offset 0.
        shadowServer.notifyOnCharacteristicWriteRequest(watch, 1, characteristics.get(1), false, true, 0, request);
        assertArrayEquals(request, last(shadowServer.getResponses()));
        byte[] answer = characteristics.get(2).getValue();
        // "Anna" is cut to its 3-byte limit as "Ann". "Hello there" is 11 bytes, under 32, so it
        // is sent whole with length 11,0.
        assertArrayEquals(new byte[]{0, 7, 0, 0, 0, 1, 3, 0, 'A', 'n', 'n', 3, 11, 0, 'H', 'e', 'l', 'l', 'o', ' ',
                't', 'h', 'e', 'r', 'e'}, answer);

        // An unknown uid, an unknown command and a cut-off attribute list are refused.
        for (byte[] refused : new byte[][]{{0, 8, 0, 0, 0, 0}, {5, 7, 0, 0, 0, 0}, {0, 7, 0, 0, 0, 1, 3}}) {
            // The third request stops after attribute 1 and one of its two length bytes. Each
            // refused write leaves null as the latest recorded response.
            shadowServer.notifyOnCharacteristicWriteRequest(watch, 2, characteristics.get(1), false, true, 0, refused);
            assertNull(last(shadowServer.getResponses()));
        }
        // After the refusals the data source still holds the earlier answer.
        assertArrayEquals(answer, characteristics.get(2).getValue());

        // The turning-off state is already enough to close the server.
        setBluetooth(app, BluetoothAdapter.STATE_TURNING_OFF);
        assertTrue(shadowServer.isClosed());
        assertNull(GattManager.getInstance().getAncsService());
    }

    private static void setBluetooth(Application app, int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast before the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] last(List<byte[]> list) {
        return list.get(list.size() - 1);
    }
}
