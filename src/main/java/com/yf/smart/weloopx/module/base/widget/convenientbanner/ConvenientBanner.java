/*
 * A carousel: a ViewPager fills the frame, with a row of dots over its bottom centre. setPages
 * installs an adapter that makes a new holder and view for each page it builds. The dots are
 * rebuilt on setPageIndicator, on notifyDataSetChanged and on each page change, and appear only
 * once both the items and the indicator ids are set. startTurning posts a runnable that moves one
 * page per period, wrapping from the last page to the first, until the view leaves the window.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/** A carousel of pages, one per item, with a row of dots; it turns to the next page on a timer. */
public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout indicator;
    private HolderCreator creator;
    private List<T> data;
    private int[] indicatorIds;
    private OnItemClickListener listener;
    private long turningMillis;
    /**
     * The runnable reposts itself even with 0 or 1 items, so turning resumes once more items
     * arrive. With 3 items on page 2, it goes to (2 + 1) % 3 = 0.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (data != null && data.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
            }
            postDelayed(this, turningMillis);
        }
    };

    /** Makes the holder of one page. */
    public interface HolderCreator {
        Holder createHolder();
    }

    /** Builds a page's view and shows an item in it. */
    public interface Holder<T> {
        View createView(Context context);

        void update(Context context, int position, T data);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // Android saves and restores a view's state only when the view has an id.
        pager.setId(View.generateViewId());
        addView(pager);
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public ConvenientBanner<T> setPages(HolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        pager.setAdapter(new Adapter());
        return this;
    }

    /** The dot drawables: {normal, selected}. */
    public ConvenientBanner<T> setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> startTurning(long millis) {
        turningMillis = millis;
        // Removing first keeps only one turn pending when startTurning is called again. The first
        // turn comes after millis, not at once.
        removeCallbacks(turn);
        postDelayed(turn, millis);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void notifyDataSetChanged() {
        // This reads the adapter, so setPages must be called first.
        pager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer stops on detach and is not restarted on reattach; startTurning has to be
        // called again.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private void updateIndicator() {
        if (indicatorIds == null || data == null) {
            return;
        }
        indicator.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // Dot i shows indicatorIds[1] when it is the current page, else indicatorIds[0]. The
            // padding is 4 pixels, not dp.
            dot.setImageResource(indicatorIds[i == pager.getCurrentItem() ? 1 : 0]);
            dot.setPadding(4, 4, 4, 4);
            indicator.addView(dot);
        }
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            // A new holder for every page built, so each page keeps its own view.
            Holder<T> holder = creator.createHolder();
            View view = holder.createView(getContext());
            holder.update(getContext(), position, data.get(position));
            // Each page's listener captures its own position, which is the index passed to
            // onItemClick.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page on
            // notifyDataSetChanged, so changed items show.
            return POSITION_NONE;
        }
    }
}
