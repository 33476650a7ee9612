/*
 * Holds the value and name text views of one grid cell; bind copies a MeDataItem into them, the
 * value as given and the name from its string resource.
 */
package com.yf.smart.weloopx.module.personal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

/** One figure of the user's data: its value over its name. */
public class MeDataViewHolder extends RecyclerView.ViewHolder {
    private final TextView valueView;
    private final TextView nameView;

    public MeDataViewHolder(View itemView) {
        super(itemView);
        valueView = itemView.findViewById(R.id.tvDataValue);
        nameView = itemView.findViewById(R.id.tvDataName);
    }

    public void bind(MeDataItem item) {
        valueView.setText(item.value);
        // nameRes goes to setText(int), which looks it up as a string resource id; an unknown id
        // throws Resources.NotFoundException.
        nameView.setText(item.nameRes);
    }

    public static class MeDataItem {
        final int nameRes;
        final String value;

        public MeDataItem(int nameRes, String value) {
            this.nameRes = nameRes;
            this.value = value;
        }
    }
}
