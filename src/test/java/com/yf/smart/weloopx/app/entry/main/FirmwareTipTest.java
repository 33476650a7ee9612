package com.yf.smart.weloopx.app.entry.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.yf.smart.weloopx.WatchAppTestBase;
import com.yf.smart.weloopx.module.device.module.firmware.FirmwareUpgradeActivity;

import org.junit.Test;

public class FirmwareTipTest extends WatchAppTestBase {

    @Test
    public void watchBelowItsModelsMinimumGetsTheFirmwareTooOldTip() {
        // the stand-in watch is a NOW2 with V 4.80; a NOW2 needs V 4.9
        StartupTest.profile(170);
        MainEntryActivity main = StartupTest.open(new Intent());
        StartupTest.ok(main, "firmware_old");
        assertEquals(FirmwareUpgradeActivity.class.getName(), started(main));
    }
}
