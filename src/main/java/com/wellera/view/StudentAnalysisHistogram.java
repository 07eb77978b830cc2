/*
 * Draws bars scaled to the largest value, each in an equal slot out of num slots across the width.
 * A label sits under each bar and the unit text at the top left. A tap is mapped back to a slot
 * index by the same slot width. Only the first min(num, data length) values are drawn or
 * clickable.
 */
package com.wellera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The learning report's bar chart: one bar per value with its label under it and the unit
 * (hours, percent or questions) over the axis. Tapping a bar reports its index, where it was
 * tapped on screen and its value.
 */
public class StudentAnalysisHistogram extends View {

    public interface OnChartClickListener {
        void onChartClick(int index, float screenX, float screenY, float value);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float[] data = new float[0];
    private String[] xTitles = new String[0];
    private String yTitle = "";
    /**
     * num sets the slot count, and so each bar's width. It can differ from the data length, and
     * when it is 0 nothing is drawn.
     */
    private int num;
    private OnChartClickListener listener;

    public StudentAnalysisHistogram(Context context) {
        this(context, null);
    }

    public StudentAnalysisHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.parseColor("#4482D5"));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 1 hours, 10 percent, 100 questions. */
    public void setYtitleString(int unitType) {
        // Any other unit code gives an empty unit label.
        yTitle = unitType == 1 ? "小时" : unitType == 10 ? "%" : unitType == 100 ? "道" : "";
        invalidate();
    }

    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    public void setData(float[] data) {
        // Data and titles are cloned, so later changes to the caller's arrays do not reach the
        // chart.
        this.data = data.clone();
        invalidate();
    }

    public void setxTitleString(String[] titles) {
        this.xTitles = titles.clone();
        invalidate();
    }

    public void setOnChartClickListener(OnChartClickListener listener) {
        this.listener = listener;
    }

    /**
     * Example: width 300 with num 3 gives 100px slots.
     */
    private float slotWidth() {
        return num > 0 ? (float) getWidth() / num : 0;
    }

    /**
     * The bottom band, twice the text size, is kept for the labels under the bars.
     */
    private float chartBottom() {
        return getHeight() - textPaint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A top band of the same height is kept for the unit text.
        float top = textPaint.getTextSize() * 2;
        float bottom = chartBottom();
        float max = 0;
        for (float v : data) {
            max = Math.max(max, v);
        }
        // The paint's alignment is switched to left only for the unit text and back to center for
        // the labels.
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(yTitle, 0, textPaint.getTextSize(), textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float slot = slotWidth();
        for (int i = 0; i < num && i < data.length; i++) {
            // The tallest value fills the space between the bands. If all values are 0 or
            // negative, max stays 0 and every bar is flat.
            float height = max > 0 ? (bottom - top) * data[i] / max : 0;
            // A bar covers the middle half of its slot: with 100px slots, bar 1 runs from 125 to
            // 175.
            bar.set(slot * i + slot / 4, bottom - height, slot * (i + 1) - slot / 4, bottom);
            canvas.drawRect(bar, barPaint);
            if (i < xTitles.length) {
                // The label baseline is half a text size above the view's bottom, centered in the
                // slot.
                canvas.drawText(xTitles[i], slot * i + slot / 2, getHeight() - textPaint.getTextSize() / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down is what makes the view receive the matching up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && slotWidth() > 0) {
            // x 250 with 100px slots gives index 2.
            int index = (int) (event.getX() / slotWidth());
            if (index >= 0 && index < num && index < data.length) {
                // Raw coordinates are screen-relative, so the caller can place a popup at the tap.
                listener.onChartClick(index, event.getRawX(), event.getRawY(), data[index]);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
