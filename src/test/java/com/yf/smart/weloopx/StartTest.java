/*
 * Checks where the app goes at launch. With no user logged in, the login form stays up. A
 * signed-up user is sent on to the main screen, whose four tabs switch selection and whose device
 * line reports the watch state. The second test calls signUp before the login screen starts, since
 * the screen decides whether to forward as it comes up.
 */
package com.yf.smart.weloopx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.device.DeviceInfo;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void nobodyLoggedInStaysOnTheLoginForm() {
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertEquals(View.GONE, login.findViewById(R.id.ivBack).getVisibility());
        // started(login) gives null here, so the login screen opened nothing.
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
        // The sport tab is selected on start; clicking the me tab moves the selection rather than
        // adding to it.
        assertTrue(main.findViewById(R.id.tab_sport).isSelected());
        main.findViewById(R.id.tab_me).performClick();
        assertTrue(main.findViewById(R.id.tab_me).isSelected());
        assertFalse(main.findViewById(R.id.tab_sport).isSelected());

        // Model NOW2, a connected state and true together must give exactly this line.
        main.showDeviceState(DeviceModel.NOW2, DeviceInfo.connected, true);
        assertEquals("Watch NOW2: Connected, new firmware available",
                ((TextView) main.findViewById(R.id.tvDeviceState)).getText().toString());
    }
}
