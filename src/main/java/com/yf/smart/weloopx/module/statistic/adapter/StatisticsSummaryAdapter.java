/*
 * Feeds a list with six fixed summary rows. Each row takes its label and left icon from the
 * matching column of resourceIds, and its value from a SparseArray keyed by row position that
 * setValues supplies. A kilocalorie unit is shown only beside rows 2 and 5 when their value is
 * non-zero. Row 5 is blanked when it has no value.
 */
package com.yf.smart.weloopx.module.statistic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;

public class StatisticsSummaryAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    /**
     * Resolved once in the constructor; only rows 2 and 5 ever show it.
     */
    private String unitText;

    public StatisticsSummaryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        unitText = context.getString(R.string.unit_k_calorie);
    }

    private SparseArray<String> values;
    /**
     * Keys are row positions 0 to 5. A null array is allowed, because getValue then answers "" for
     * every row, and every call redraws all rows.
     */
    public void setValues(SparseArray<String> values) {
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getValue(position);
    }

    /**
     * Row 0 holds the label strings and row 1 the left drawables, with column index equal to list
     * position; row 2 is never read here. The column count must stay equal to getCount or getView
     * indexes out of bounds.
     */
    private int[][] resourceIds = {
            {R.string.standard_reaching_days,
                    R.string.steps_daily,
                    R.string.calorie_daily_consumption,
                    R.string.sport_times,
                    R.string.sport_time,
                    R.string.calorie_sport_consumption},
            {R.drawable.get_icon,
                    R.drawable.step_icon,
                    R.drawable.cal_icon,
                    R.drawable.sport_icon,
                    R.drawable.time_icon,
                    R.drawable.cal_icon},
            {0, 0, 0, 0, 0, 0}
    };

    @Override
    public int getCount() {
        // Fixed at six to match the six columns of resourceIds, whatever setValues holds.
        return 6;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.view_statis_data, null);
        }

        TextView tvParam = view.findViewById(R.id.tvParam);
        OutstandingNumberTextView tvValue = view.findViewById(R.id.tvValue);
        OutstandingNumberTextView tvUnit = view.findViewById(R.id.tvUnit);

        String valueText = getValue(i);
        boolean isEmpty = TextUtils.isEmpty(valueText);
        // A recycled view may still carry another row's icon and text, so row 5 without a value
        // clears all of them instead of just skipping.
        if (i == 5 && isEmpty) {
            tvParam.setCompoundDrawables(null, null, null, null);
            tvParam.setText("");
            tvValue.setText("");
            tvUnit.setText("");
            return view;
        }

        // Other rows show a missing value as "0", which the next check also treats as needing no
        // unit.
        valueText = isEmpty ? "0" : valueText;
        // For example, row 2 with "350" shows the unit, row 2 with "0" hides it, and row 1 hides
        // it whatever its value.
        if ((i != 2 && i != 5) || valueText.equals("0")) {
            tvUnit.setVisibility(View.GONE);
        } else {
            tvUnit.setText(unitText);
            tvUnit.setVisibility(View.VISIBLE);
        }

        tvValue.setText(valueText);
        tvParam.setText(context.getString(resourceIds[0][i]));
        tvParam.setCompoundDrawablesWithIntrinsicBounds(resourceIds[1][i], 0, 0, 0);

        return view;
    }

    public String getValue(int index) {
        if (values == null) {
            return "";
        }

        // SparseArray.get yields null for a missing key; getView treats null and "" alike through
        // TextUtils.isEmpty.
        return values.get(index);
    }

}
