/*
 * RecyclerView adapter that shows a list of MeDataItem rows, each inflated from item_me_data and
 * filled by MeDataViewHolder.bind. onCreateViewHolder and onBindViewHolder pass straight through
 * to the public createItemHolder and bindItemHolder. viewType is ignored, so every row uses the
 * same layout.
 */
package com.yf.smart.weloopx.module.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.personal.viewholder.MeDataViewHolder;

import java.util.List;

/**
 * 我的数据适配器
 */
public class MeDataAdapter extends RecyclerView.Adapter<MeDataViewHolder>{
    /**
     * The list is kept by reference, and getItemCount reads its size on every call.
     */
    private List<MeDataViewHolder.MeDataItem> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MeDataAdapter(List<MeDataViewHolder.MeDataItem> items) {
        this.items = items;
    }

    public MeDataViewHolder createItemHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing false lets the view use the parent's layout params without attaching it, because
        // RecyclerView attaches the view itself.
        View itemView = inflater.inflate(R.layout.item_me_data, parent, false);
        return new MeDataViewHolder(itemView);
    }

    public void bindItemHolder(MeDataViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public MeDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MeDataViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }
}
