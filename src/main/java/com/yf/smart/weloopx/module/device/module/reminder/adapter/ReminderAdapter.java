/*
 * Shows a fixed list of reminders in a RecyclerView, one item_alarm_remind row per entry with its
 * time, date and content. Each row is created with a click listener on its container. Binding
 * stores the row's ReminderEntity as the container's tag, and onClick hands that tag to listener.
 * The item count is read from the list once, at construction.
 */
package com.yf.smart.weloopx.module.device.module.reminder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.util.DurationFormatter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.ReminderEntity;

import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<ReminderEntity> reminders;
    /**
     * Snapshot of reminders.size(); entries added or removed later are not counted until a new
     * adapter is made.
     */
    private int itemCount;
    private OnReminderClickListener listener;

    public ReminderAdapter(Context context, List<ReminderEntity> reminders) {
        super();
        this.context = context;
        this.reminders = reminders;
        this.itemCount = reminders.size();
        listener = new OnReminderClickListener() {
            @Override
            public void onItemClick(View view, ReminderEntity reminderEntity) {

            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReminderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ReminderViewHolder) viewHolder, position);
    }

    public ReminderViewHolder createReminderViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_alarm_remind, viewGroup, false);
        // Set once per created view; the entity comes from the tag set at bind time, so a recycled
        // row reports the reminder it currently shows.
        view.findViewById(R.id.rlReminder).setOnClickListener(this);
        return new ReminderViewHolder(view);
    }

    public void bindViewHolder(ReminderViewHolder vh, int position) {
        ReminderEntity reminderEntity = this.reminders.get(position);
        vh.timeView.setText(formatTime(reminderEntity));
        vh.contentView.setText(reminderEntity.getContent());
        // This tag is what onClick passes to the listener.
        vh.container.setTag(reminderEntity);
    }


    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlReminder) {
            listener.onItemClick(v, (ReminderEntity) v.getTag());
        }
    }

    /**
     * Splits the value at its last space: a time part "08:30:00" becomes "08:30", and the part
     * before the space is converted from DurationFormatter.DATE_PATTERN to a month-and-day
     * pattern, giving "time date". Any exception, such as from a null value or a string without a
     * space or colon, yields an empty string.
     */
    private String formatTime(ReminderEntity re) {
        try {
            String dateTime = re.getDateAndTime();
            int index = dateTime.lastIndexOf(" ");
            String time = dateTime.substring(index + 1);
            time = time.substring(0, time.lastIndexOf(":"));
            String date = dateTime.substring(0, index);
            date = DurationFormatter.convert(DurationFormatter.DATE_PATTERN, "MM\u6708dd\u65e5", date);
            return time + " " + date;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public interface OnReminderClickListener {
        void onItemClick(View view, ReminderEntity entity);
    }

    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView contentView;
        RelativeLayout container;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            this.timeView = itemView.findViewById(R.id.tvReminderTime);
            this.contentView = itemView.findViewById(R.id.tvReminderContet);
            this.container = itemView.findViewById(R.id.rlReminder);
        }
    }
}
