package com.yf.lib.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yf.lib.event.EventCenter;
import com.yf.lib.event.EventDispatcher;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /** Subscribers are declared in base fragments and registered through their subclasses. */
    public static class BaseScreen {
        final List<String> models = new ArrayList<>();

        @Subscribe
        public void onSelectDeviceType(ReplaceFragmentEvent event) {
            models.add(event.getModel() + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@bg"));
        }
    }

    public static class TabScreen extends BaseScreen {
    }

    @Test
    public void postFromAnyThreadAndNameReachesMainThreadOnce() throws Exception {
        TabScreen screen = new TabScreen();
        EventBus.getInstance().register(screen);
        com.yf.lib.event.EventBus.getInstance().register(screen);

        Thread bluetooth = new Thread(new Runnable() {
            @Override
            public void run() {
                EventCenter.getInstance().post(new ReplaceFragmentEvent("W4"));
            }
        });
        bluetooth.start();
        bluetooth.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[W4@main]", screen.models.toString());

        EventDispatcher.getInstance().unregister(screen);
        com.yf.lib.event.EventBus.getInstance().unregister(screen);
        EventBus.getInstance().unregister(new TabScreen());
        EventDispatcher.getInstance().post(new ReplaceFragmentEvent(""));
        assertEquals(1, screen.models.size());
    }
}
