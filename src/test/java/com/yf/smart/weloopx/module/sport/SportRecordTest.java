package com.yf.smart.weloopx.module.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.yf.lib.sport.action.ParseSportTask;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.sdk.SportSdk;
import com.yf.lib.w4.sport.W4ActivityEntity;
import com.yf.lib.w4.sport.W4SportDataPackage;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SportRecordTest {

    @Before
    public void setUp() {
        SportSdk.getInstance().init(RuntimeEnvironment.getApplication(), "u" + System.nanoTime(), "t");
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void swimLapsAreTotalled() {
        W4ActivityEntity swim = new W4ActivityEntity();
        swim.setMode(0x0A);
        swim.setStartTimestampInSecond(System.currentTimeMillis() / 1000 - 3600);
        swim.setEndTimestampInSecond(swim.getStartTimestampInSecond() + 600);
        new ParseSportTask(true, true).apply(W4SportDataPackage.pack(swim,
                Arrays.asList(new LapSpeedEntity(60, 30), new LapSpeedEntity(70, 40))));
        SportRecordActivity screen = Robolectric.buildActivity(SportRecordActivity.class,
                new Intent().putExtra("W4Label.Mode", 0x0A)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2:10", ((TextView) screen.findViewById(R.id.txtTotalDuration)).getText().toString());
        assertEquals("70", ((TextView) screen.findViewById(R.id.txtTotalPullTime)).getText().toString());
        assertEquals("200", ((TextView) screen.findViewById(R.id.txtTotalSwolf)).getText().toString());
    }
}
