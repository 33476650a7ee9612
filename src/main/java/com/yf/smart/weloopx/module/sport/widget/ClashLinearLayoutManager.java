package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** A list inside a scroll view: the list doesn't scroll by itself, so the two don't clash. */
public class ClashLinearLayoutManager extends LinearLayoutManager {

    public ClashLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * With vertical scrolling off, the enclosing scroll view takes every vertical drag.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
