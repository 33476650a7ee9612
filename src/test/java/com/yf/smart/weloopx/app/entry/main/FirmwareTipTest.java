/*
 * Checks the too-old firmware tip on the main screen for a connected watch, using StartupTest's
 * helpers to fill in the profile and open the screen. A height of 170 completes the profile, so
 * the profile tip does not come first. Confirming the firmware tip opens the upgrade screen. A
 * second firmware check while the tip is still shown leaves just one such dialog.
 */
package com.yf.smart.weloopx.app.entry.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.yf.smart.weloopx.WatchAppTestBase;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.device.setting.defaults.FeatureDefaults;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirmwareTipTest extends WatchAppTestBase {

    @Test
    public void watchBelowItsModelsMinimumGetsTheFirmwareTooOldTip() {
        // the stand-in watch is a NOW2 with V 4.80; a NOW2 needs V 4.9
        StartupTest.profile(170);
        MainEntryActivity main = StartupTest.open(new Intent());
        StartupTest.ok(main, "firmware_old");
        assertEquals(FirmwareUpgradeActivity.class.getName(), started(main));
    }

    @Test
    public void aTipStillUpIsNotShownAgainByTheNextCheck() {
        StartupTest.profile(170);
        MainEntryActivity main = StartupTest.open(new Intent());
        // the watch's settings loaded as the Bluetooth service does: the firmware is checked again
        DeviceSettingManager.getInstance().init(RuntimeEnvironment.getApplication(), (byte) 0);
        DeviceSettingManager.getInstance().updateFeature(DeviceManager.getInstance(), UserManager.getInstance(),
                FeatureDefaults.getDefaults());
        settle();
        // Exactly one fragment is tagged firmware_old, so the re-check did not add a second dialog
        // over the first.
        assertEquals(1, main.getFragmentManager().getFragments().stream()
                .filter(f -> "firmware_old".equals(f.getTag())).count());
    }
}
