package com.yf.gattlib.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static com.yf.smart.weloopx.AppTestBase.settle;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.util.ContactUtilsTest;
import com.yf.lib.bluetooth.device.task.impl.SettingTask;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallManager;
import com.yf.standin.watch.StandInWatch;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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
        // The bytes are UTF-8 of package, content title and content text, each separated by a
        // newline.
        assertArrayEquals("com.tencent.mm\nAnna\nSee you at 8".getBytes(StandardCharsets.UTF_8),
                watch.settings.get(NOTIFICATION));
    }

    @Test
    public void ringingCallReachesTheWatchAsTheContactsNameWhileCallsAreIdentified() throws Exception {
        StandInWatch watch = new StandInWatch("AA:BB:CC:DD:EE:04", "WeLoop W1").start();
        DeviceManager.getInstance().connect(watch.address, watch.name);
        settle();
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(ContactUtilsTest.Contacts.class).create(ContactsContract.AUTHORITY);
        // The files-dir list that marks 5550199.
        FileUtils.writeLines(new File(app.getFilesDir(), "harass.txt"), Arrays.asList("5550199"));

        ring(app, "5550100");
        // With the firewall off, a ringing call writes nothing.
        assertNull(watch.settings.get(NOTIFICATION));

        FirewallManager.getInstance().setEnabled(true);
        ring(app, "5550100");
        // Calls go out under the app's own package, with the contact's name "Ann Lee" sent without
        // its space.
        assertArrayEquals("com.yf.smart.weloopx\nAnnLee\n5550100".getBytes(StandardCharsets.UTF_8),
                watch.settings.get(NOTIFICATION));
        ring(app, "5550199");
        // The listed number has no contact name, so the number itself is the title and the text
        // gets a "(harassing number)" suffix.
        assertArrayEquals("com.yf.smart.weloopx\n5550199\n5550199 (harassing number)".getBytes(StandardCharsets.UTF_8),
                watch.settings.get(NOTIFICATION));
    }

    private static void ring(Context app, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        settle();
    }

    private static StatusBarNotification post(String pkg) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("Anna").setContentText("See you at 8").build();
        // Id 1, no tag and the current process's user; the same package is given as both package
        // and op package.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }
}
