/*
 * Adapts a list of FeatureItem to grid cells inflated from item_feature. Each cell's text is the
 * string resource found by name from the feature type, and a disabled feature is drawn at 40
 * percent opacity.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;

import java.util.ArrayList;
import java.util.List;

/** The dashboard's grid: one cell per feature, named by its type ("feature_" + type), dimmed while off. */
public class FeatureAdapter extends BaseAdapter {
    private final Context context;
    private List<FeatureItem> items = new ArrayList<>();

    public FeatureAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FeatureItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView cell = (TextView) (view != null ? view
                : LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false));
        FeatureItem item = items.get(position);
        // The resource is looked up by name at run time. For example, type alarm finds
        // R.string.feature_alarm, so each FeatureType needs a string named this way.
        cell.setText(context.getResources().getIdentifier("feature_" + item.getType().name(), "string", context.getPackageName()));
        // Alpha is set on every bind, so a reused cell does not keep the dimming of the item it
        // showed before.
        cell.setAlpha(item.isEnabled() ? 1f : 0.4f);
        return cell;
    }
}
