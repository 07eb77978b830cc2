/*
 * Draws a ring, one arc per entry of the last array given to setData, with each entry treated as a
 * percent of the full circle. Arcs are laid end to end clockwise from the top, and colours cycle
 * through three fixed colours.
 */
package com.wellera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The report's ring chart: one coloured arc per share (not mastered, weak, mastered), in percent.
 */
public class PieChart extends View {

    private static final int[] COLORS = {Color.parseColor("#F5222D"), Color.parseColor("#FAAD14"), Color.parseColor("#52C41A")};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] data = new int[0];

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(16 * getResources().getDisplayMetrics().density);
    }

    public void setData(int[] percents) {
        // The array is cloned, so later changes to the caller's array do not reach the drawing.
        this.data = percents.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is a centered square inset by half the stroke, so the thick stroke stays inside
        // the view. Example: 200×100 view with a 32px stroke gives size 100 and oval (66, 16, 134,
        // 84).
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        // −90 degrees is the top of the ring, where the first arc starts.
        float start = -90;
        for (int i = 0; i < data.length; i++) {
            // A percent maps to degrees: 25 becomes 90.
            float sweep = 360f * data[i] / 100;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
