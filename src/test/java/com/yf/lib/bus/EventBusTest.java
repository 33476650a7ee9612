/*
 * Checks two cross-module links. An event posted through EventCenter on a background thread
 * reaches a subscriber registered on EventBus, and it is delivered on the main thread.
 * BroadcastProxy starts an activity for an action inside this app's package as a new task.
 */
package com.yf.lib.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.yf.gattlib.broadcast.BroadcastProxy;
import com.yf.lib.event.EventCenter;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    final List<String> models = new ArrayList<>();

    @Subscribe
    public void onSelectDeviceType(ReplaceFragmentEvent event) {
        // Each delivery records the model with the thread it ran on, so both the routing and the
        // thread are asserted by one string.
        models.add(event.getModel() + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@bg"));
    }

    @Test
    public void postUnderOneNameReachesASubscriberOfAnotherOnTheMainThread() throws Exception {
        EventBus.getInstance().register(this);
        // The post is made off the main thread while this object is registered only on EventBus.
        Thread bluetooth = new Thread(() -> EventCenter.getInstance().post(new ReplaceFragmentEvent("W4")));
        bluetooth.start();
        bluetooth.join(5000);
        // Main-thread delivery is queued, so the main looper is idled before unregistering and
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getInstance().unregister(this);
        // Exactly one delivery, and it ran on the main thread.
        assertEquals("[W4@main]", models.toString());
    }

    @Test
    public void anActivityStartedByActionOpensInANewTaskOfThisApp() {
        BroadcastProxy.getInstance().startActivityWithPackage(new Intent("com.yf.smart.weloopx.ACTION_TEST"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.yf.smart.weloopx", started.getPackage());
        // The started intent is limited to the app's package and has FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
