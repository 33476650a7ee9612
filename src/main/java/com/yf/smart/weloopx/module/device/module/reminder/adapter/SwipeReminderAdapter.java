/*
 * Shows the same reminder rows as ReminderAdapter, built on BaseSwipeAdapter: onCreateContentView
 * inflates the row content, and onCreateHolder wraps a given view in a holder. Binding sets the
 * entity as the container's tag and attaches this adapter as its click listener. onClick forwards
 * that tag to a listener that setListener can replace. Dates keep the year, and the item count is
 * fixed at construction.
 */
package com.yf.smart.weloopx.module.device.module.reminder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.ui.views.swiperecyclerview.BaseSwipeAdapter;
import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;

import java.util.List;

public class SwipeReminderAdapter extends BaseSwipeAdapter implements View.OnClickListener  {

    private List<ReminderEntity> reminders;
    private Context context;
    /**
     * Starts as a listener that ignores clicks; setListener replaces it, and the new listener
     * handles clicks from then on.
     */
    private OnSwipeReminderClickListener listener;
    /**
     * Snapshot of reminders.size() taken in the constructor; getItemCount returns it even if the
     * list changes later.
     */
    private int itemCount;

    public SwipeReminderAdapter(Context context, List<ReminderEntity> reminders) {
        super();
        this.reminders = reminders;
        this.context = context;
        this.itemCount = reminders.size();
        this.listener = new OnSwipeReminderClickListener() {
            @Override
            public void onItemClick(View view, ReminderEntity entity) {

            }
        };
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.item_alarm_remind, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(View view, int viewType) {
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        bindViewHolder((SwipeReminderViewHolder) vh, i);
    }

    public SwipeReminderViewHolder createViewHolder(View view, int position) {
        return new SwipeReminderViewHolder(view);
    }

    public void bindViewHolder(SwipeReminderViewHolder vh, int position) {
        ReminderEntity reminderEntity = this.reminders.get(position);
        vh.timeView.setText(formatTime(reminderEntity));
        vh.contentView.setText(reminderEntity.getContent());
        vh.container.setTag(reminderEntity);
        // Registered on every bind; onClick reads no view id because only containers get this
        // listener.
        vh.container.setOnClickListener(this);
    }


    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public void onClick(View v) {
        // The tag set in bindViewHolder gives the entity of the row as it is currently bound.
        ReminderEntity entity = (ReminderEntity) v.getTag();
        listener.onItemClick(v, entity);
    }

    public void setListener(OnSwipeReminderClickListener listener) {
        this.listener = listener;
    }

    public interface OnSwipeReminderClickListener {
        void onItemClick(View view, ReminderEntity entity);
    }

    class SwipeReminderViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView contentView;
        RelativeLayout container;

        SwipeReminderViewHolder(View itemView) {
            super(itemView);
            this.timeView = itemView.findViewById(R.id.tvReminderTime);
            this.contentView = itemView.findViewById(R.id.tvReminderContet);
            this.container = itemView.findViewById(R.id.rlReminder);
        }
    }

    /**
     * Uses the same split as ReminderAdapter.formatTime: seconds are dropped from the time after
     * the last space, and the date before it is converted from DurationFormatter.DATE_PATTERN to a
     * year-month-day pattern, giving "time date". Any exception gives an empty string.
     */
    private String formatTime(ReminderEntity re) {
        try {
            String dateTime = re.getDateAndTime();
            int index = dateTime.lastIndexOf(" ");
            String time = dateTime.substring(index + 1);
            time = time.substring(0, time.lastIndexOf(":"));
            String date = dateTime.substring(0, index);
            date = DurationFormatter.convert(DurationFormatter.DATE_PATTERN, "yyyy\u5e74MM\u6708dd\u65e5", date);
            return time + " " + date;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
