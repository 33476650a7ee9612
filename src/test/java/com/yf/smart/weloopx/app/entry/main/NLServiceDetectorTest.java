/*
 * Checks how the notification listener detector reports its status to a listener. The disabled
 * status comes out at once on start. The running status arrives only after the main looper runs,
 * once the app is an enabled listener and the service is up. The second test checks that
 * unregister drops a pending check, so registering and starting again yields a single report.
 */
package com.yf.smart.weloopx.app.entry.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.yf.gattlib.notification.NLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NLServiceDetectorTest {

    @Test
    public void disabledUntilAnEnabledListenerAndRunningOnceTheServiceAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> statuses = new ArrayList<>();
        NLServiceDetector detector = new NLServiceDetector();
        detector.register(app);
        detector.setListener(statuses::add);

        // Nothing is enabled yet, so the disabled status is reported during start itself, with no
        // looper idle needed.
        detector.start();
        assertEquals(Arrays.asList(NLServiceDetector.STATUS_DISABLED), statuses);

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        Robolectric.setupService(NLService.class);
        detector.start();
        // The running status is posted to the main looper, so it reaches the list only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(NLServiceDetector.STATUS_DISABLED, NLServiceDetector.STATUS_RUNNING), statuses);
    }

    @Test
    public void aCheckStoppedByUnregisterRunsAgainOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        List<Integer> statuses = new ArrayList<>();
        NLServiceDetector detector = new NLServiceDetector();
        detector.register(app);
        // This first check starts before any listener is set and is cut off by the unregister
        // below.
        detector.start();
        detector.unregister(app);
        detector.register(app);
        detector.setListener(statuses::add);
        Robolectric.setupService(NLService.class);
        detector.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one status is listed: the check stopped by unregister never reported, or idling
        // would have added a second running status.
        assertEquals(Arrays.asList(NLServiceDetector.STATUS_RUNNING), statuses);
    }
}
