package com.yf.smart.weloopx.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.AppTestBase;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.MyHeartRateDetailActivity;
import com.yf.smart.weloopx.module.personal.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

public class MeTest extends AppTestBase {

    private static MyHeartRateDetailActivity heartRate(int value) {
        return Robolectric.buildActivity(MyHeartRateDetailActivity.class,
                new Intent().putExtra("heartRateValue", value)).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void heartRateAbove100IsHighBelow60SlowElseNormal() {
        MyHeartRateDetailActivity high = heartRate(101);
        assertEquals("101bpm", text(high, R.id.my_heart_rate_value));
        assertEquals(high.getString(R.string.heart_rate_high), text(high, R.id.my_heart_rate_detail));
        assertEquals(high.getString(R.string.heart_rate_high_tips), text(high, R.id.heart_tips));
        MyHeartRateDetailActivity slow = heartRate(59);
        assertEquals(slow.getString(R.string.heart_rate_slow), text(slow, R.id.my_heart_rate_detail));
        assertEquals(slow.getString(R.string.heart_rate_slow_tips), text(slow, R.id.heart_tips));
        for (int normal : new int[]{60, 100}) {
            MyHeartRateDetailActivity activity = heartRate(normal);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.heart_image).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.heart_tips).getVisibility());
        }
    }

    /** Waits (main looper idled) for the image loader's threads to set the view's picture. */
    private static void awaitPicture(ImageView view) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void guidePagesShowTheirPicturesFromAssets() throws Exception {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vpContent);
        assertEquals(8, pager.getAdapter().getCount());
        awaitPicture((ImageView) pager.getChildAt(0).findViewById(R.id.ivOperation));
        assertEquals(guide.getString(R.string.guide_title_one), text(guide, R.id.tvTitle));
        pager.setCurrentItem(7, false);
        idle();
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.tvTitle);
            last = guide.getString(R.string.guide_title_eight).contentEquals(title.getText()) ? pager.getChildAt(i) : last;
        }
        awaitPicture((ImageView) last.findViewById(R.id.ivOperation));
    }
}
