/*
 * Feeds a list of DeviceType values to a list view. Each row is a TextView inflated from
 * item_device_type, showing the type's display name prefix with its icon on the left. The row's
 * tag holds a DeviceTypeViewHolder, so a click handler can read the type back from the view.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/** The kinds of watch to pick from, each with its icon and name. */
public class DeviceTypeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 before setData. setData then keeps the caller's list itself,
     * not a copy.
     */
    private List<DeviceType> types = new ArrayList<>();

    public DeviceTypeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DeviceType> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused. The root of item_device_type must be a TextView for this cast.
        TextView row = (TextView) (view != null ? view
                : LayoutInflater.from(context).inflate(R.layout.item_device_type, parent, false));
        // A new holder each time keeps the tag matched to the type shown in the row now, even on a
        // reused view.
        DeviceTypeViewHolder holder = new DeviceTypeViewHolder();
        holder.deviceType = types.get(position);
        row.setTag(holder);
        row.setText(holder.deviceType.getDisplayNamePrefix());
        row.setCompoundDrawablesWithIntrinsicBounds(holder.deviceType.getIconFaceRes(), 0, 0, 0);
        return row;
    }

    /**
     * Holds the type of the row, read back through the view's tag.
     */
    public static class DeviceTypeViewHolder {
        public DeviceType deviceType;
    }
}
