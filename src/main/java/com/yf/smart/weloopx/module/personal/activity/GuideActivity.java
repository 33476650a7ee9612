/*
 * Shows an eight-page onboarding pager, one page per title, message and asset image, with a dot
 * per page and a marker that slides between the dots. onCreate builds the page list, hands it to
 * GuidePagerAdapter and attaches GuidePageListener. The listener creates the dots, moves the
 * marker as the pager scrolls and, when a page is selected, asks the adapter to load that page's
 * GIF.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaButton;
import com.yf.smart.weloopx.module.personal.adapter.GuidePagerAdapter;
import com.yf.smart.weloopx.module.personal.entity.GuideInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ArrayList<GuideInfoEntity> guideList;
    private GuidePagerAdapter pagerAdapter;
    private LinearLayout llPoints;
    private View vSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        initGuideList();

        AlphaButton btnLeft = findViewById(R.id.at_btn_left);
        // The left button just closes the guide.
        btnLeft.setOnClickListener(v -> finish());

        ViewPager vpContent = findViewById(R.id.vpContent);
        llPoints = findViewById(R.id.llPoints);
        vSelected = findViewById(R.id.vSelected);

        pagerAdapter = new GuidePagerAdapter(this, guideList);
        vpContent.setAdapter(pagerAdapter);
        // Gets the page count, so it creates one dot per entry in guideList.
        vpContent.addOnPageChangeListener(new GuidePageListener(this, llPoints, vSelected, guideList.size()));
        // Keeps one page on each side of the current one alive.
        vpContent.setOffscreenPageLimit(1);
    }

    /**
     * Pages appear in this order; the first uses a PNG and the rest GIFs from assets/guide.
     */
    private void initGuideList() {
        guideList = new ArrayList<>();
        guideList.add(new GuideInfoEntity(
                getString(R.string.guide_title_one),
                getString(R.string.guide_message_one),
                "file:///android_asset/guide/" + "guide_1" + ".png"));
        guideList.add(new GuideInfoEntity(
                getString(R.string.guide_title_two), getString(R.string.guide_message_two),
                "file:///android_asset/guide/" + "guide_2" + ".gif"));
        guideList.add(new GuideInfoEntity(
                getString(R.string.guide_title_three), getString(R.string.guide_message_three),
                "file:///android_asset/guide/" + "guide_3" + ".gif"));
        guideList.add(new GuideInfoEntity(
                getString(R.string.guide_title_four),
                getString(R.string.guide_message_four),
                "file:///android_asset/guide/" + "guide_4" + ".gif"));
        guideList.add(new GuideInfoEntity(
                getString(R.string.guide_title_five),
                getString(R.string.guide_message_five),
                "file:///android_asset/guide/" + "guide_5" + ".gif"));
        guideList.add(new GuideInfoEntity(
                getString(R.string.guide_title_six),
                getString(R.string.guide_message_six),
                "file:///android_asset/guide/" + "guide_6" + ".gif"));
        guideList.add(new GuideInfoEntity(
                getString(R.string.guide_title_seven), getString(R.string.guide_message_seven),
                "file:///android_asset/guide/" + "guide_7" + ".gif"));
        guideList.add(new GuideInfoEntity(
                getString(R.string.guide_title_eight), getString(R.string.guide_message_eight),
                "file:///android_asset/guide/" + "guide_8" + ".gif"));

    }

    /**
     * Moves selectedView by changing its left margin. It assumes selectedView uses RelativeLayout
     * parameters and that the container holds only the dots it adds.
     */
    public class GuidePageListener implements ViewPager.OnPageChangeListener{

        private int pageSize;
        private Context context;
        private List<ImageView> views;
        private LinearLayout container;
        private RelativeLayout.LayoutParams params;

        /**
         * Distance in pixels between two neighbouring dots; it stays zero until measured after
         * layout.
         */
        private float offset;

        private View selectedView;

        GuidePageListener(Context context, LinearLayout container, View selectedView,
                                 int pageSize) {
            this.context = context;
            this.container = container;
            this.pageSize = pageSize;
            this.selectedView = selectedView;

            initDots();
        }

        private void initDots() {

            views = new ArrayList<>();

            // The first dot has no left margin and each later one 30 pixels, so the dots are
            // evenly spaced.
            for(int i = 0; i < pageSize; i++){
                ImageView iv = new ImageView(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                iv.setBackgroundResource(R.drawable.guide_point_normal);

                if(i != 0){
                    params.leftMargin = 30;
                }
                container.addView(iv, params);

                views.add(iv);

            }
            // This cast fails if selectedView's layout parameters are not RelativeLayout ones.
            params = (RelativeLayout.LayoutParams) selectedView.getLayoutParams();

            // Dot positions exist only after layout, so the gap is measured in a posted task; this
            // needs at least two pages.
            selectedView.post(() -> offset =container.getChildAt(1).getLeft() - container.getChildAt(0).getLeft());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The marker follows the scroll: with a 50 pixel gap, page 2 and offset 0.4, it sits
            // 120 pixels in.
            float a = offset * (position + positionOffset);

            // On the last page the fraction is ignored, so the marker cannot pass the last dot.
            if(position == pageSize - 1){
                a = offset * position ;
            }

            // Skipped when the marker had no layout parameters.
            if(params != null){
                params.leftMargin = Math.round(a);
                selectedView.setLayoutParams(params);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for(int i = 0; i < pageSize; i++){
                // Only the dot for the selected page gets the selected drawable; all others are
                // reset to normal.
                if((position % pageSize) == i){
                    views.get(i).setBackgroundResource(R.drawable.guide_point_selected);
                }else{
                    views.get(i).setBackgroundResource(R.drawable.guide_point_normal);
                }
            }
            // Then asks the adapter to load the GIF for the selected page.
            pagerAdapter.loadGif(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
