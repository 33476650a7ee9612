/*
 * Reserves space above each row in getItemOffsets and fills that same space in onDraw. Both take
 * the height from heightAbove, which compares a row's section with the previous row's in the
 * FeatureAdapter.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws a divider above each row of the settings list: a wider one where a new group starts. */
public class FeatureItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int itemDividerHeight;
    private final int sectionDividerHeight;

    public FeatureItemDecoration(Drawable divider, int itemDividerHeight, int sectionDividerHeight) {
        this.divider = divider;
        this.itemDividerHeight = itemDividerHeight;
        this.sectionDividerHeight = sectionDividerHeight;
    }

    private int heightAbove(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // 0 covers the first row and -1 covers a view no longer bound to an adapter position;
        // neither gets a divider.
        if (position <= 0) {
            return 0;
        }
        FeatureAdapter adapter = (FeatureAdapter) parent.getAdapter();
        // E.g. with sections first, first, second, the second row gets itemDividerHeight and the
        // third sectionDividerHeight.
        return adapter.getItem(position).getViewSection() == adapter.getItem(position - 1).getViewSection()
                ? itemDividerHeight : sectionDividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, heightAbove(parent, view), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider spans the padded width and ends at the row's top, so it fills exactly
            // the gap getItemOffsets left; for height 0 the bounds are empty.
            divider.setBounds(parent.getPaddingLeft(), child.getTop() - heightAbove(parent, child),
                    parent.getWidth() - parent.getPaddingRight(), child.getTop());
            divider.draw(c);
        }
    }
}
