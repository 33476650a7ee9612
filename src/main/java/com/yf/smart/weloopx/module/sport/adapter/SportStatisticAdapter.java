package com.yf.smart.weloopx.module.sport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.util.List;

/** Today's totals, one row per sport mode; a tap opens that mode's records. */
public class SportStatisticAdapter extends RecyclerView.Adapter<SportStatisticAdapter.Holder> {
    private final List<SportStatisticEntity> statistics;
    private final StatisticClickListener listener;

    public interface StatisticClickListener {
        void openSportRecord(int mode);
    }

    public SportStatisticAdapter(List<SportStatisticEntity> statistics, StatisticClickListener listener) {
        this.statistics = statistics;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.sport_row_padding);
        row.setPadding(padding, padding, padding, padding);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SportStatisticEntity entity = statistics.get(position);
        Context context = holder.itemView.getContext();
        holder.text.setText(context.getString(R.string.sport_statistic_row,
                context.getString(SportStatisticEntity.getModeName(entity.getMode())), entity.getCount(),
                DurationFormatter.formatDuration(entity.getDurationInSecond()),
                entity.getDistance() / 1000f, entity.getCalorie()));
        holder.itemView.setOnClickListener(v -> listener.openSportRecord(entity.getMode()));
    }

    @Override
    public int getItemCount() {
        return statistics.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
