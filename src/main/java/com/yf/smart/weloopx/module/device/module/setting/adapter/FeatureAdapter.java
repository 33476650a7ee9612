/*
 * Holds the settings rows as ItemInfo and binds each to one layout whose parts are shown or hidden
 * by the row's view type and flags. Rows are found by feature type, so updateItem, findItem and
 * notifyFeatureChanged let the screen redraw a single feature. User actions go back through the
 * presenter, either to setFeature or to the presenter's view for pickers and screens.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.bluetooth.command.entity.WearMode;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.module.setting.feature.FeaturePresenter;
import com.yf.smart.weloopx.module.device.module.setting.feature.FeatureView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the settings list. A switch goes to the presenter's setFeature with its new state,
 * as does a tap on a plain action row; a row with a value opens its picker or screen, and the
 * "set" of the weather and do-not-disturb rows opens the city list or the period editor.
 */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.Holder> {
    private final LayoutInflater inflater;
    private final FeaturePresenter presenter;
    /**
     * Lookups by feature type use indexOf, which takes the first matching row.
     */
    private final List<ItemInfo> items = new ArrayList<>();

    public FeatureAdapter(Context context, FeaturePresenter presenter) {
        this.inflater = LayoutInflater.from(context);
        this.presenter = presenter;
    }

    public void setItems(List<ItemInfo> list) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // don't show.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** Replaces the row of the same feature. */
    public void updateItem(ItemInfo info) {
        int i = indexOf(info.getFeatureItem().getType());
        // A feature with no row is ignored.
        if (i >= 0) {
            items.set(i, info);
            notifyItemChanged(i);
        }
    }

    public ItemInfo findItem(FeatureType type) {
        int i = indexOf(type);
        // Null when the feature has no row.
        return i < 0 ? null : items.get(i);
    }

    /** Draws the feature's row again from what it holds (undoing a switch that was not sent). */
    public void notifyFeatureChanged(FeatureType type) {
        int i = indexOf(type);
        if (i >= 0) {
            notifyItemChanged(i);
        }
    }

    ItemInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * A linear scan comparing enum types by identity; returns -1 when absent.
     */
    private int indexOf(FeatureType type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFeatureItem().getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rows change without animation: the default item animator of recyclerview-v7 25.3.1 needs a
     * class that support-compat 26 no longer has.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_setting_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder h, int position) {
        final ItemInfo info = items.get(position);
        final FeatureItem feature = info.getFeatureItem();
        ItemViewType type = info.getViewType();
        // Both switch forms show the switch and make the row itself not clickable.
        boolean toggle = type == ItemViewType.toggle || type == ItemViewType.toggle_text;
        if (info.getNameResId() != 0) {
            h.name.setText(info.getNameResId());
        }
        h.name.setTextColor(info.getNameColor());
        int msgRes = info.getMessageResId();
        // The message shows only on toggle_text rows with a non-zero id. Its text is msgContent
        // for -1, empty for 0, and the string resource otherwise; e.g. a toggle row with id -1
        // shows nothing, while a toggle_text row with -1 shows msgContent.
        show(h.msg, type == ItemViewType.toggle_text && msgRes != 0,
                msgRes == -1 ? info.getMsgContent() : msgRes == 0 ? "" : h.msg.getContext().getString(msgRes), info.getMsgColor());
        show(h.title, info.isShowTitle(), info.getTitleResId(), info.getTitleColor());
        // A null value shows just " >".
        show(h.more, type == ItemViewType.more, (info.getMoreValue() == null ? "" : info.getMoreValue()) + " >", info.getMoreValueColor());
        h.set.setVisibility(info.isShowSet() ? View.VISIBLE : View.GONE);
        h.toggle.setVisibility(toggle ? View.VISIBLE : View.GONE);
        // Set on every bind, before the listener, so a recycled holder shows this row's stored
        // state.
        h.toggle.setChecked(feature.isEnabled());
        // The click has already flipped the switch, so isChecked is the requested new state.
        h.toggle.setOnClickListener(v -> presenter.setFeature(feature.getType(), h.toggle.isChecked()));
        // Null clears a listener left by an earlier bind of a recycled holder.
        h.itemView.setOnClickListener(toggle ? null : v -> open(feature));
        // Every set button opens the city list for the weather row and the period editor for any
        // other row.
        h.set.setOnClickListener(v -> {
            if (feature.getType() == FeatureType.weather) {
                presenter.getView().showCityList(info.getTitleResId());
            } else {
                presenter.getView().openDisturbSettings();
            }
        });
    }

    /**
     * Text and colour are set even when the view is hidden.
     */
    private static void show(TextView view, boolean visible, String text, int color) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setText(text);
        view.setTextColor(color);
    }

    private void open(FeatureItem feature) {
        FeatureView view = presenter.getView();
        switch (feature.getType()) {
            case backLight:
                view.showBacklightChoice((BackLightLevel) feature.getValue());
                break;
            case wearMode:
                view.showWearModelChoice((WearMode) feature.getValue());
                break;
            case firmwareUpgrade:
                view.openFirmwareUpgrade();
                break;
            case messagePush:
                view.requestPermission();
                break;
            case music:
                view.openMediaPlayer();
                break;
            // Any other row is a plain action and is sent to setFeature with its current enabled
            // state unchanged.
            default:
                presenter.setFeature(feature.getType(), feature.isEnabled());
                break;
        }
    }

    /**
     * Holds the six views of one row, looked up once when the row is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView msg;
        final TextView title;
        final TextView more;
        final View set;
        final Switch toggle;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvFeatureName);
            msg = view.findViewById(R.id.tvFeatureMsg);
            title = view.findViewById(R.id.tvFeatureTitle);
            more = view.findViewById(R.id.tvFeatureMore);
            set = view.findViewById(R.id.tvFeatureSet);
            toggle = view.findViewById(R.id.swFeature);
        }
    }
}
