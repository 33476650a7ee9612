package com.yf.gattlib.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.yf.gattlib.db.WhiteApp;
import com.yf.lib.bluetooth.device.task.impl.SettingTask;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.standin.watch.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NLServiceTest {

    private static final int NOTIFICATION = SettingTask.KEY_NOTIFICATION << 8;

    @Test
    public void notificationOfAWhiteListedAppReachesTheWatchWhilePushIsOn() {
        StandInWatch watch = new StandInWatch("AA:BB:CC:DD:EE:03", "WeLoop W1").start();
        DeviceManager.getInstance().connect(watch.address, watch.name);
        settle();
        WhiteApp.addWhiteApp("com.tencent.mm");
        NLService service = Robolectric.setupService(NLService.class);

        service.onNotificationPosted(post("com.other.app"));
        NotificationPushControl.setEnabled(false);
        service.onNotificationPosted(post("com.tencent.mm"));
        settle();
        assertNull(watch.settings.get(NOTIFICATION));

        NotificationPushControl.setEnabled(true);
        service.onNotificationPosted(post("com.tencent.mm"));
        settle();
        assertArrayEquals("com.tencent.mm\nAnna\nSee you at 8".getBytes(StandardCharsets.UTF_8),
                watch.settings.get(NOTIFICATION));
    }

    private static StatusBarNotification post(String pkg) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("Anna").setContentText("See you at 8").build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    /** Runs the main looper and the connector threads until none has work left. */
    private static void settle() {
        for (int i = 0; i < 50; i++) {
            boolean idle = true;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                idle &= !looper.getThread().isAlive() || shadowOf(looper).isIdle();
            }
            if (idle) {
                return;
            }
        }
    }
}
