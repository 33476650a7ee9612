/*
 * Draws bars in equal slots across the view's width, drawing only the first itemsCount values. The
 * setters only store data. showMotion or showSleep sets the bar colour and asks for a redraw, so
 * one of them must be called after the setters.
 */
package com.yf.smart.weloopx.module.statistic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.statistics.MotionItemEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;

import java.util.List;

/**
 * A bar chart of one period: one slot per item of the period, bars for the items up to today,
 * scaled to the highest value (maxY).
 */
public class StatisticsChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemsCount;
    private int totalItemCount;
    /**
     * Starts at 1, and onDraw divides by at least 1, so a zero maxY never divides by zero.
     */
    private int maxY = 1;
    private int[] values = new int[0];

    public StatisticsChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How many items (from the first) have happened so far. */
    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public void setup(int totalItemCount, StatisticsType type, int maxY) {
        this.totalItemCount = totalItemCount;
        this.maxY = maxY;
        // A new period drops the old values until items are set again.
        values = new int[0];
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setMotionItems(List<MotionItemEntity> items) {
        values = new int[items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = items.get(i).getDistance();
        }
    }

    public void setSleepItems(List items) {
        values = new int[items.size()];
        for (int i = 0; i < values.length; i++) {
            // Each element must be a Number; its int value is the bar.
            values[i] = ((Number) items.get(i)).intValue();
        }
    }

    public void showMotion() {
        paint.setColor(getResources().getColor(R.color.colorAccent));
        invalidate();
    }

    public void showSleep() {
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) getWidth() / Math.max(totalItemCount, 1);
        int count = Math.min(itemsCount, values.length);
        for (int i = 0; i < count; i++) {
            // Values above maxY are cut to full height. With a 200 px view and maxY 100, a value
            // of 50 gives 100 px and 150 gives 200 px.
            float height = getHeight() * Math.min(values[i], maxY) / (float) Math.max(maxY, 1);
            // A quarter slot is left empty on each side. With a 700 px width and 7 items the slot
            // is 100 px, and the first bar spans 25 to 75.
            canvas.drawRect(i * slot + slot / 4, getHeight() - height, (i + 1) * slot - slot / 4, getHeight(), paint);
        }
    }
}
