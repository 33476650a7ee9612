package com.yf.smart.weloopx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.standin.watch.StandInWatch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class StartTest extends AppTestBase {

    @Test
    public void nobodyLoggedInStaysOnTheLoginForm() {
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertEquals(View.GONE, login.findViewById(R.id.ivBack).getVisibility());
        assertNull(started(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loggedInUserGoesOnToTheMainScreenWithItsTabs() {
        signUp();
        LoginActivity login = start(LoginActivity.class);
        assertEquals(MainEntryActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());

        MainEntryActivity main = start(MainEntryActivity.class);
        for (int id : new int[]{R.id.tab_sport, R.id.tab_statistics, R.id.tab_device, R.id.tab_me}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(main.findViewById(R.id.tab_sport).isSelected());
        main.findViewById(R.id.tab_me).performClick();
        assertTrue(main.findViewById(R.id.tab_me).isSelected());
        assertFalse(main.findViewById(R.id.tab_sport).isSelected());

        main.showDeviceState(DeviceModel.NOW2, DeviceInfo.connected, true);
        assertEquals("Watch NOW2: connected, new firmware available",
                ((TextView) main.findViewById(R.id.tvDeviceState)).getText().toString());
    }

    /** Waits for a condition that a thread of the Bluetooth or HTTP library brings about. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle();
            Thread.sleep(5);
        }
    }

    @Test
    public void launchFromQqHealthThroughTheLoginScreenReachesTheMainScreensQqHealthSync() throws Exception {
        signUp();
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setNickname("Runner"); // a complete profile: the main screen's checks go on to the sync
        account.setWeight(60);
        account.setStature(170);
        StandInWatch watch = new StandInWatch("AA:BB:CC:DD:EE:01", "WeLoop W1").start();
        watch.identity[2] = "V 4.90";
        DeviceManager.getInstance().connect(watch.address, watch.name);
        await(() -> DeviceManager.getInstance().getDeviceInfo().isInstalled());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("FROM", "qqhealth")).setup().get();
        Robolectric.buildActivity(MainEntryActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Map<String, Object> profile = server.accounts.get(PHONE).profile;
        await(() -> profile.containsKey("qqHealthSteps"));
        assertEquals(LocalDate.now() + ":0", profile.get("qqHealthSteps"));
        DeviceManager.getInstance().disconnect();
        settle();
    }
}
