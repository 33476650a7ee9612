/*
 * Binds one TextRowHolder per SportStatisticEntity in the given list. Each row formats the mode
 * name, count, duration, distance and calories into sport_statistic_row. A tapped row passes its
 * mode to the StatisticClickListener.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.util.List;

/** Today's totals, one row per sport mode; a tap opens that mode's records. */
public class SportStatisticAdapter extends RecyclerView.Adapter<TextRowHolder> {
    private final List<SportStatisticEntity> statistics;
    private final StatisticClickListener listener;

    /**
     * Receives the mode of the tapped row.
     */
    public interface StatisticClickListener {
        void openSportRecord(int mode);
    }

    public SportStatisticAdapter(List<SportStatisticEntity> statistics, StatisticClickListener listener) {
        // Both are kept as given; the list is not copied.
        this.statistics = statistics;
        this.listener = listener;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        SportStatisticEntity entity = statistics.get(position);
        Context context = holder.itemView.getContext();
        // getModeName gives a string resource id, resolved here with the row's context; distance
        // goes in divided by 1000 as a float.
        holder.text.setText(context.getString(R.string.sport_statistic_row,
                context.getString(SportStatisticEntity.getModeName(entity.getMode())), entity.getCount(),
                DurationFormatter.formatDuration(entity.getDurationInSecond()),
                entity.getDistance() / 1000f, entity.getCalorie()));
        // Set on each bind, so a recycled row reports the mode of the entity now bound to it.
        holder.itemView.setOnClickListener(v -> listener.openSportRecord(entity.getMode()));
    }

    @Override
    public int getItemCount() {
        return statistics.size();
    }
}
