/*
 * Holds the application context, the shared preferences file and the phone's GATT server. init
 * stores the context, registers for Bluetooth state broadcasts and tries to open the server at
 * once. openServer adds the ANCS service, and closeServer drops both the server and the service.
 * The relay callback routes each server request to the ANCS service's controller. openServer,
 * closeServer and getAncsService synchronize on this instance, so readers see the server and
 * ancsService set or cleared together.
 */
package com.yf.gattlib.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.yf.gattlib.server.service.ServiceController;
import com.yf.gattlib.server.service.ancs.AncsService;
import com.yf.lib.log.Logger;

/**
 * The library's context and preferences, and the phone's GATT server: open with the ANCS service
 * while Bluetooth is on, closed when it goes off. init runs once at the app's start.
 */
public class GattManager {

    private static final String TAG = "GattManager";
    private static final GattManager INSTANCE = new GattManager();

    private Context context;
    private BluetoothGattServer server;
    private AncsService ancsService;

    public static GattManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // activity or service.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing extra counts as STATE_OFF and closes the server. TURNING_ON and other
                // states change nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON) {
                    openServer();
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    closeServer();
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The broadcast arrives only on a state change, so an adapter that is already on is
        // handled here.
        openServer();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Preferences are fetched on each call. They need init to have run first, or context is null.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("gatt_config", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The ANCS service while the GATT server is open, else null.
     */
    public synchronized AncsService getAncsService() {
        return ancsService;
    }

    /**
     * Returns at once when a server is already open, there is no adapter, or Bluetooth is off, so
     * repeated ON broadcasts open at most one server.
     */
    synchronized void openServer() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (server != null || adapter == null || !adapter.isEnabled()) {
            return;
        }
        try {
            // Without the Bluetooth permission the exception is logged and server stays null, so
            // no ANCS service is created.
            server = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).openGattServer(context, relay);
        } catch (SecurityException e) {
            Logger.error(TAG, "no permission to open the GATT server");
        }
        if (server != null) {
            ancsService = new AncsService(context, server);
            // Adding a service completes asynchronously, and the relay's onServiceAdded later
            // calls notifyReady for it.
            server.addService(ancsService.getService());
        }
    }

    synchronized void closeServer() {
        if (server != null) {
            server.close();
            server = null;
            // Clearing ancsService makes getAncsService return null, so NLService stops sending to
            // ANCS and the relay ignores requests.
            ancsService = null;
        }
    }

    /**
     * Returns null while the server is closed; each relay method checks for that before
     * forwarding.
     */
    private ServiceController controller() {
        AncsService ancs = getAncsService();
        return ancs == null ? null : ancs.getController();
    }

    /**
     * Hands the server's events to the controller of the service they concern.
     */
    private final BluetoothGattServerCallback relay = new BluetoothGattServerCallback() {
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            AncsService ancs = getAncsService();
            // The service must be the same object as the ANCS one, so an add reported for a
            // service from a closed server is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && ancs != null && ancs.getService() == service) {
                ancs.notifyReady();
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            // A request that arrives while no server is open is dropped without a response.
            ServiceController controller = controller();
            if (controller != null) {
                controller.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            ServiceController controller = controller();
            if (controller != null) {
                controller.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            }
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            ServiceController controller = controller();
            if (controller != null) {
                controller.onDescriptorReadRequest(device, requestId, offset, descriptor);
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            ServiceController controller = controller();
            if (controller != null) {
                controller.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            }
        }
    };
}
