/*
 * Draws grid lines between a RecyclerView's items. getItemOffsets reserves one pixel at the right
 * and bottom of every child, and onDraw paints into that gap in the colour chosen by withColor.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** One-pixel lines right of and below each grid cell. */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private int colorRes;

    /** colorRes: a colour resource for the lines (light grey without one). */
    public GridDividerDecoration withColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Gaps are only on the right and bottom, so the first row gets no top line and the first
        // column no left line.
        outRect.set(0, 0, 1, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A colorRes of 0, the value when withColor was never called, falls back to light grey.
        // The colour is read again on each draw.
        paint.setColor(colorRes == 0 ? Color.LTGRAY : parent.getResources().getColor(colorRes));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs one pixel past the bottom to fill the corner. A child at left
            // 0, top 0, right 100, bottom 50 gets rects (100,0,101,51) and (0,50,100,51).
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom() + 1, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
