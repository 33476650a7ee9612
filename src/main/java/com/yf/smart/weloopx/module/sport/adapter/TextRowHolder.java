/*
 * Gives both sport adapters the same row: create builds a bare TextView with padding from
 * sport_row_padding and wraps it. The private constructor makes create the only way to get one.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

/** A padded one-text row, shared by the sport lists. */
class TextRowHolder extends RecyclerView.ViewHolder {
    final TextView text;

    private TextRowHolder(TextView text) {
        super(text);
        this.text = text;
    }

    static TextRowHolder create(ViewGroup parent) {
        TextView row = new TextView(parent.getContext());
        // getDimensionPixelSize turns the dimension into whole pixels for setPadding.
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.sport_row_padding);
        row.setPadding(padding, padding, padding, padding);
        return new TextRowHolder(row);
    }
}
