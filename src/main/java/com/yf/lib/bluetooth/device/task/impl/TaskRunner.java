/*
 * Runs one GATT connection's watch link: each Android callback only posts to a main-looper
 * handler, so all state is touched on that thread without locks. A connect resets state via
 * lost(); discovery, the CCCD write and the MTU request then lead to hello(), whose answer sets
 * installed and reports DeviceInfo to the Link. Tasks queue in tasks and run singly as current;
 * send or read record the awaited reply in expected and arm the timeout, and answered routes the
 * reply back to current. Frames leave through writes, one GATT write at a time.
 */
package com.yf.lib.bluetooth.device.task.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.command.Command;
import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.common.DeviceInfo;
import com.yf.lib.bluetooth.command.entity.PairKey;
import com.yf.lib.bluetooth.command.entity.PairValue;
import com.yf.lib.bluetooth.command.params.DataParam;
import com.yf.lib.bluetooth.command.params.FindPhoneParam;
import com.yf.lib.bluetooth.command.params.MusicParam;
import com.yf.lib.bluetooth.command.params.PairParam;
import com.yf.lib.bluetooth.command.params.PhoneControlParam;
import com.yf.lib.bluetooth.command.params.RidingParam;
import com.yf.lib.bluetooth.command.result.RidingResult;
import com.yf.lib.bluetooth.command.type.MusicControl;
import com.yf.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The watch protocol, one runner per connection; all its work runs on the main looper.
 * <p>GATT: one primary service with a write characteristic (phone to watch) and a notify
 * characteristic (watch to phone), plus the standard battery service. Once connected the runner
 * discovers the services, enables notifications, asks for a 247-byte MTU and sends HELLO; the
 * answer, [setting mask][model, firmware, soft version, hardware, serial, product id, protocol
 * version as lines], installs the protocol.
 * <p>Frames: a request is [cmd][payload], its answer [cmd][status][payload]. The watch may send an
 * event [0x80 + n][payload] at any time (n: index in EVENTS); the phone answers riding reports
 * only, with [0x80 + n][RidingResult] and no reply. Tasks run one at a time; each request waits
 * timeoutMs for its answer.
 */
public class TaskRunner extends BluetoothGattCallback {

    /**
     * What the runner tells its connection.
     */
    public interface Link {
        /**
         * The protocol is installed (info), or lost (null).
         */
        void onProtocol(DeviceInfo info);

        /**
         * Gets each watch event decoded as a Command; for riding reports the Command carries a
         * RidingResult, and the reply to the watch is built from that object right after this call
         * returns, so it must be filled in before then.
         */
        void onCommand(Command command);
    }

    public static final UUID SERVICE = uuid(0xFF00);
    public static final UUID WRITE = uuid(0xFF01);
    public static final UUID NOTIFY = uuid(0xFF02);
    public static final UUID CCCD = uuid(0x2902);
    public static final UUID BATTERY_SERVICE = uuid(0x180F);
    public static final UUID BATTERY_LEVEL = uuid(0x2A19);
    public static final int CMD_HELLO = 0x01;
    public static final int EVENT = 0x80;
    /**
     * Answer status bytes; answered maps 1 to 4 through its codes table, so status 3, which has no
     * constant here, still gives ridingMode, while 5 or any other non-zero value gives
     * errorUnknown.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_BUSY = 1;
    public static final int STATUS_BATTERY_LOW = 2;
    public static final int STATUS_RUNNING = 4;
    public static final int STATUS_ERROR = 5;
    /**
     * Indexed by event byte minus EVENT: 0x80 is onCameraControl, 0x8F onRiding, 0x90 onEndRiding;
     * the 21 entries cover 0x80 to 0x94, and a byte of 0x95 or more throws in event and is logged
     * as a bad event.
     */
    public static final CommandType[] EVENTS = {
            CommandType.onCameraControl, CommandType.onVideoControl, CommandType.onPhoneControl,
            CommandType.onFindPhone, CommandType.onExitFindPhone, CommandType.onForgetPhone,
            CommandType.onMusicControl, CommandType.onSwitchView, CommandType.onIosWakeUp,
            CommandType.onBeginRunning, CommandType.onRunning, CommandType.onEndRunning,
            CommandType.onRequestWeather, CommandType.onRequestPageWeather, CommandType.onBeginRiding,
            CommandType.onRiding, CommandType.onEndRiding, CommandType.onAutoSync, CommandType.onGetEpo,
            CommandType.onGetGpsLocation, CommandType.onTaillightsStateChange};
    /**
     * Value of expected while a characteristic read is pending; at 256 it lies above every
     * unsigned command byte, so received never takes a notification for the read's answer.
     */
    private static final int READ = 0x100;
    private static final String TAG = "TaskRunner";

    /**
     * How long a request waits for its answer.
     */
    static long timeoutMs = 10000;

    /**
     * Every GATT callback, enqueue and cancel posts here, which is why the fields below need no
     * synchronization.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Link link;
    private final LinkedList<DeviceTask> tasks = new LinkedList<>();
    /**
     * Frames waiting to be written; flush sends them in order, one at a time.
     */
    private final LinkedList<byte[]> writes = new LinkedList<>();
    private DeviceTask current;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writer;
    /**
     * True while the stack has accepted a write whose onCharacteristicWrite has not yet been
     * handled.
     */
    private boolean writing;
    /**
     * Set by the hello answer; while false, any task that stops with a code other than success
     * disconnects the link.
     */
    private boolean installed;
    /**
     * Unsigned command byte of the awaited answer, READ for a pending read, or -1 when nothing is
     * awaited; received drops answers whose first byte differs.
     */
    private int expected = -1;
    /**
     * 23 is the default ATT MTU; it changes only when onMtuChanged reports success.
     */
    int mtu = 23;
    /**
     * Ends whatever task is current when it fires; with no current task stop returns at once, and
     * arm removes any earlier posting before scheduling a new one.
     */
    private final Runnable timeout = () -> stop(current, StopCode.errorTimeout, null);

    public TaskRunner(Link link) {
        this.link = link;
    }

    /**
     * Places a 16-bit short id in the Bluetooth base UUID; for example 0x2902 gives
     * 00002902-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }

    // ---- GATT events, from any thread; handled on the main looper

    @Override
    public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
        handler.post(() -> {
            // Runs on every state change, connects included, so a new connection starts from empty
            // state and any task left from before ends with errorDisconnect.
            lost();
            // Only a successful connect stores g and starts discovery; any other change leaves
            // gatt null, so later callbacks fail their g == gatt checks.
            if (status == BluetoothGatt.GATT_SUCCESS && state == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                g.discoverServices();
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt g, int status) {
        handler.post(() -> {
            // A callback from a gatt the runner no longer holds finds no service and is ignored.
            BluetoothGattService service = g == gatt ? g.getService(SERVICE) : null;
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY);
            if (notify == null || service.getCharacteristic(WRITE) == null) {
                Logger.warn(TAG, "no watch service");
                return;
            }
            // next() starts no task until writer is set here.
            writer = service.getCharacteristic(WRITE);
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD);
            // Writing ENABLE_NOTIFICATION_VALUE to the CCCD is what turns notifications on at the
            // watch; setCharacteristicNotification only routes them locally. Its completion
            // arrives in onDescriptorWrite.
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(cccd);
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        handler.post(() -> {
            // Before Lollipop there is no requestMtu, and when requestMtu returns false no
            // onMtuChanged will follow, so HELLO goes out here; otherwise onMtuChanged sends it.
            if (g == gatt && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !g.requestMtu(247))) {
                hello();
            }
        });
    }

    @Override
    public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
        handler.post(() -> {
            if (g == gatt) {
                // A failed negotiation keeps the old mtu, but hello still runs so the connection
                // proceeds.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    this.mtu = mtu;
                }
                hello();
            }
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        handler.post(() -> {
            // Any completion, whatever its status, frees the channel and sends the next queued
            // frame.
            writing = false;
            flush();
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
        // Cloned on the binder thread so the posted code sees this notification's bytes even if
        // the characteristic's value changes before it runs.
        final byte[] frame = copy(c.getValue());
        handler.post(() -> received(frame));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
        final byte[] value = copy(c.getValue());
        handler.post(() -> {
            // A read result counts only while a read is pending; a GATT failure becomes
            // STATUS_ERROR and so errorUnknown.
            if (expected == READ) {
                answered(status == BluetoothGatt.GATT_SUCCESS ? STATUS_OK : STATUS_ERROR, value);
            }
        });
    }

    // ---- protocol

    private void hello() {
        // Added at the front so HELLO goes out before tasks that were queued earlier. If it times
        // out or gets a non-zero status, stop disconnects because installed is still false.
        tasks.addFirst(new DeviceTask() {
            @Override
            protected void run() {
                request((byte) CMD_HELLO);
            }

            @Override
            protected void onAnswer(byte[] payload) {
                installed = true;
                finish(StopCode.success, null);
                link.onProtocol(info(payload));
            }
        }.runOn(this).tag("hello"));
        next();
    }

    static DeviceInfo info(byte[] payload) {
        if (payload.length == 0) {
            return null;
        }
        // Byte 0 is the setting mask and the rest UTF-8 lines; split with -1 keeps trailing empty
        // fields, so "A\nB\n" gives three fields, A, B and an empty one. An empty payload gives
        // null.
        String text = new String(payload, 1, payload.length - 1, Charset.forName("UTF-8"));
        return new DeviceInfo(text.split("\n", -1), payload[0] & 0xFF);
    }

    private void received(byte[] frame) {
        if (frame.length == 0) {
            return;
        }
        // The first byte is compared unsigned, so 0x80 and above are events. A decoding error such
        // as a short payload or an index out of range is logged and the event dropped, so it
        // cannot break the handler.
        if ((frame[0] & 0xFF) >= EVENT) {
            try {
                event(frame);
            } catch (RuntimeException e) {
                Logger.warn(TAG, "bad event " + Arrays.toString(frame));
            }
        } else if ((frame[0] & 0xFF) == expected && frame.length >= 2) {
            // frame[1] is signed, so a status byte of 0xFF arrives as -1 and maps to errorUnknown.
            answered(frame[1], Arrays.copyOfRange(frame, 2, frame.length));
        }
    }

    private void answered(int status, byte[] payload) {
        // Cleared before handing on, so a repeated copy of the same answer no longer matches and
        // the timeout cannot fire afterwards.
        expected = -1;
        handler.removeCallbacks(timeout);
        if (status == STATUS_OK) {
            current.onAnswer(payload);
        } else {
            // Indexed by status: 1 busy, 2 batteryLower, 3 ridingMode, 4 runningTraining; index 0
            // is never used because status 0 takes the OK branch.
            StopCode[] codes = {StopCode.success, StopCode.errorBusy, StopCode.batteryLower,
                    StopCode.ridingMode, StopCode.runningTraining};
            stop(current, status > 0 && status < codes.length ? codes[status] : StopCode.errorUnknown, null);
        }
    }

    private void event(byte[] frame) {
        CommandType type = EVENTS[(frame[0] & 0xFF) - EVENT];
        byte[] p = Arrays.copyOfRange(frame, 1, frame.length);
        CommandPayload param = null;
        RidingResult answer = null;
        switch (type) {
            case onCameraControl:
                // The enum lookups below use signed bytes, so a byte of 0x80 or more gives a
                // negative index and the event is logged as bad; a missing second byte here leaves
                // the value null.
                param = new PairParam(PairKey.values()[p[0]], p.length > 1 ? PairValue.values()[p[1]] : null);
                break;
            case onFindPhone:
                String name = null;
                try {
                    // getName can throw SecurityException when the app lacks the Bluetooth
                    // permission; the event still goes out, with a null name.
                    name = gatt.getDevice().getName();
                } catch (SecurityException ignored) {
                    // the name stays unknown
                }
                param = new FindPhoneParam(name, gatt.getDevice().getAddress());
                break;
            case onMusicControl:
                param = new MusicParam(MusicControl.values()[p[0]]);
                break;
            case onPhoneControl:
                param = new PhoneControlParam(PhoneControlParam.Action.values()[p[0]]);
                break;
            case onRiding:
            case onEndRiding:
                // Riding reports get a RidingResult for the link to fill; the reply below is built
                // from it.
                answer = new RidingResult();
                param = new RidingParam();
                ((DataParam) param).setData(p);
                break;
            default:
                // Other events carry their bytes as a DataParam only when there are any; an empty
                // payload gives a null param.
                if (p.length > 0) {
                    param = new DataParam();
                    ((DataParam) param).setData(p);
                }
                break;
        }
        link.onCommand(new Command(type, param, null).setResult(answer));
        if (answer != null) {
            // 13-byte little-endian reply: event byte 1, location status 1, distance 4, connection
            // interval 2, satellites 1, speed times 100 as 2, accuracy 1, reserved 1; a speed of
            // 3.456 is sent as 346. It awaits no answer and arms no timeout.
            send(ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).put(frame[0])
                    .put((byte) answer.getLocationStatus()).putInt(answer.getDistance())
                    .putShort((short) answer.getConnInterval()).put((byte) answer.getSatelliteCount())
                    .putShort((short) Math.round(answer.getSpeed() * 100)).put((byte) answer.getGpsAccuracy())
                    .put((byte) answer.getReserved()).array(), false);
        }
    }

    // ---- task queue and writes

    void enqueue(DeviceTask task) {
        // Posted, so callers on any thread are safe; the task waits behind current and anything
        // queued before it.
        handler.post(() -> {
            tasks.add(task);
            next();
        });
    }

    void cancel(DeviceTask task) {
        // Cancelling a task that already stopped does nothing, because stop finds it neither
        // current nor queued.
        handler.post(() -> stop(task, StopCode.errorCancel, null));
    }

    void stop(DeviceTask task, StopCode code, Object data) {
        if (task == null) {
            return;
        }
        // Clearing expected and the timeout keeps a late answer or timeout from reaching the next
        // task.
        if (task == current) {
            current = null;
            expected = -1;
            handler.removeCallbacks(timeout);
        } else if (!tasks.remove(task)) {
            // A task that is neither current nor queued has already stopped, so stopped() is
            // called at most once per task.
            return;
        }
        // Before HELLO is answered any failure, even the cancel of a queued task, disconnects;
        // that brings onConnectionStateChange and so lost().
        if (!installed && code != StopCode.success && gatt != null) {
            gatt.disconnect();
        }
        task.stopped(code, data);
        next();
    }

    private void next() {
        // One task at a time, and none before the write characteristic is known.
        if (current == null && writer != null && !tasks.isEmpty()) {
            current = tasks.poll();
            current.started();
        }
    }

    void send(byte[] frame, boolean answered) {
        if (answered) {
            // Recorded unsigned to match received's comparison, and the timeout starts before the
            // frame is queued, so the wait includes time spent behind other writes.
            expected = frame[0] & 0xFF;
            arm();
        }
        writes.add(frame);
        flush();
    }

    /**
     * A missing service or characteristic, or a read the stack refuses, ends the current task with
     * errorUnknown at once; stop also removes the timeout just armed.
     */
    void read(UUID service, UUID characteristic) {
        BluetoothGattService s = gatt.getService(service);
        BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(characteristic);
        expected = READ;
        arm();
        if (c == null || !gatt.readCharacteristic(c)) {
            stop(current, StopCode.errorUnknown, null);
        }
    }

    private void arm() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, timeoutMs);
    }

    private void flush() {
        if (!writing && writer != null && !writes.isEmpty()) {
            // writing becomes true only if the stack accepts the write; its onCharacteristicWrite
            // then clears it and flushes the next frame.
            writer.setValue(writes.poll());
            writing = gatt.writeCharacteristic(writer);
        }
    }

    private void lost() {
        // Remembered so the Link hears of the loss only if it was told of the protocol.
        boolean wasInstalled = installed;
        installed = false;
        gatt = null;
        writer = null;
        writes.clear();
        writing = false;
        // Each stop calls next(), but writer is already null, so no task starts and the loop
        // drains current and then the queue, head first.
        while (current != null || !tasks.isEmpty()) {
            stop(current != null ? current : tasks.peek(), StopCode.errorDisconnect, null);
        }
        if (wasInstalled) {
            link.onProtocol(null);
        }
    }

    /**
     * Asks the stack for a short connection interval, for the burst of a device configuration.
     */
    public void requestHighPriority() {
        if (gatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    }

    // ---- byte helpers shared by the tasks

    private static byte[] copy(byte[] value) {
        // A null value becomes an empty array, so received treats it as a zero-length frame.
        return value == null ? new byte[0] : value.clone();
    }

    static byte[] cat(byte[]... parts) {
        // Joins the parts in order; for example {1} and {2, 3} give {1, 2, 3}.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * value as n little-endian bytes.
     */
    static byte[] le(long value, int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            // Lowest byte first, and bits above n bytes are dropped; le(0x1234, 3) gives 0x34,
            // 0x12, 0x00.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    static int le(byte[] bytes, int offset, int n) {
        int value = 0;
        // Builds from the highest byte down, so 0x34, 0x12 with n 2 gives 0x1234; with n 4 and the
        // top bit set the int comes out negative, and bytes past the fourth shift out.
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
