/*
 * Reference-counts start and stop requests from one owner and turns them into at most one
 * outstanding DeviceScanner request: the first start calls startScan and the matching last stop
 * calls stopScan. Both are posted to the given handler with a delay, and the count changes only
 * inside those runnables, so timing follows the caller's delays.
 */
package com.yf.lib.bluetooth.scan;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.yf.lib.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class ScanTrigger {
    private static final String TAG = Logger.createTag(new String[]{"YFBT", "Scanner", "ScanReference"});

    private Context context;
    private Handler handler;
    /**
     * Starts that have run minus stops that have run; reset returns it to zero.
     */
    private AtomicInteger count;

    public ScanTrigger(@NonNull Context context, @NonNull Handler handler) {
        this.context = context;
        if(handler.getLooper() == null){
            Logger.critical(TAG, "loop is null");
        }
        this.handler = handler;
        count = new AtomicInteger(0);
    }

    public void scheduleStart(long startDelay) {
        Logger.verbose(TAG, "蓝牙连接：startDelay:" + startDelay + ",count:" + count.get());
        handler.postDelayed(startRunnable, startDelay);
    }

    public void scheduleStop(long stopDelay) {
        Logger.verbose(TAG, "蓝牙连接：stopDelay:" + stopDelay + ",count:" + count.get());
        handler.postDelayed(stopRunnable, stopDelay);
    }

    /**
     * Cancels pending starts and stops, then, on the handler, gives back this trigger's one
     * DeviceScanner request if it held one. Example: a count of 3 becomes 0 with a single
     * stopScan.
     */
    public void reset() {
        Logger.verbose(TAG, "蓝牙连接：reset count:" + count.get());
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(stopRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int old = count.getAndSet(0);
                if (old > 0) {
                    DeviceScanner.getInstance().stopScan();
                }
            }
        });
    }

    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.verbose(TAG, "蓝牙连接：startBluetoothTriggerRunnable count:" + count.get());
            // Only the step from 0 to 1 calls startScan; for example, two starts make a count of 2
            // but hold just one DeviceScanner request.
            if (count.getAndIncrement() == 0) {
                DeviceScanner.getInstance().startScan(context);
            }
        }
    };

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.verbose(TAG, "蓝牙连接：stopBluetoothTriggerRunnable count:" + count.get());
            // A stop at count 1 releases the scan. A stop at count 0 has no start of this trigger
            // to match, so it leaves the count and DeviceScanner alone.
            if (count.get() > 0 && count.decrementAndGet() == 0) {
                DeviceScanner.getInstance().stopScan();
            }
        }
    };
}
