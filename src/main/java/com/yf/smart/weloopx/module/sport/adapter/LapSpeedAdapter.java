/*
 * Shows the lap list it is given, one TextRowHolder row per entry; each row formats the lap's
 * number, duration, stroke count and swolf into the lap_row string.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.R;

import java.util.List;

/** The laps of a swim, one row each: time, strokes and swolf (time + strokes); a null lap shows blank. */
public class LapSpeedAdapter extends RecyclerView.Adapter<TextRowHolder> {
    private final List<LapSpeedEntity> laps;

    public LapSpeedAdapter(List<LapSpeedEntity> laps) {
        // The list is kept as given, not copied; changes to it show only after the adapter is
        // notified.
        this.laps = laps;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        LapSpeedEntity lap = laps.get(position);
        // Laps are numbered from 1 (position + 1); a 40 s lap with 20 strokes gives a swolf of 60.
        holder.text.setText(lap == null ? "" : holder.itemView.getContext().getString(R.string.lap_row, position + 1,
                DurationFormatter.formatDuration(lap.getDurationInSecond()), lap.getShakeCount(),
                lap.getDurationInSecond() + lap.getShakeCount()));
    }

    @Override
    public int getItemCount() {
        // Null entries still count, so each takes a blank row.
        return laps.size();
    }
}
