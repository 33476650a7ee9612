package com.yf.lib.ui.views.swiperecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/** Adapter whose rows are made in two steps: the row's content view, then its holder. */
public abstract class BaseSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateHolder(View contentView, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The content view is made first, then handed to onCreateHolder with the same viewType.
        return onCreateHolder(onCreateContentView(parent, viewType), viewType);
    }
}
