// Stand-in for MPAndroidChart (not served here): a plain line chart with the library's names.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws the first data set as a polyline over the left axis, with grid, labels from the axes'
 * formatters, fill and circles. A touch highlights the nearest entry and draws the marker there.
 */
public class LineChart extends Chart {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private Highlight highlight;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    private List<Entry> entries() {
        if (data == null || data.getDataSetCount() == 0)
            return null;
        List<Entry> entries = data.getDataSetByIndex(0).getEntries();
        return entries == null || entries.isEmpty() ? null : entries;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    // content area and value ranges of the last draw
    private float left, top, right, bottom, minX, maxX, minY, maxY;

    private float px(float x) {
        return maxX == minX ? (left + right) / 2 : left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - minY) / (maxY - minY) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        if (entries == null) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Only the first data set is drawn, whereas the library draws every set in the LineData;
        // the right axis is never drawn either, though the library shows it by default.
        LineDataSet set = data.getDataSetByIndex(0);
        minX = maxX = entries.get(0).getX();
        minY = maxY = entries.get(0).getY();
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (axisLeft.getAxisMinimum() != null)
            minY = axisLeft.getAxisMinimum();
        // The library also pads the bottom by 10% by default; here only the top is padded, and the
        // bottom stays at the smallest value unless an axis minimum is set.
        maxY = maxY + (maxY - minY) * 0.1f;
        if (maxY <= minY)
            maxY = minY + 1;
        left = dp(10);
        right = getWidth() - dp(10);
        top = dp(10);
        bottom = getHeight() - dp(xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? 24 : 10);

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (axisLeft.isEnabled()) {
            // Five evenly spaced labels and grid lines are drawn, whereas the library's default
            // label count is six.
            for (int i = 0; i <= 4; i++) {
                float value = minY + (maxY - minY) * i / 4;
                float y = py(value);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(axisLeft.getGridColor());
                    paint.setStrokeWidth(dp(axisLeft.getGridLineWidth()));
                    canvas.drawLine(left, y, right, y, paint);
                }
                if (axisLeft.isDrawLabelsEnabled()) {
                    paint.setColor(axisLeft.getTextColor());
                    paint.setTextSize(dp(axisLeft.getTextSize()));
                    canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(value), left, y - dp(axisLeft.getYOffset()), paint);
                }
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        if (xAxis.isEnabled()) {
            // A grid line and label go at every entry's x, unlike the library, which spaces x-axis
            // labels by its own computed interval.
            for (Entry e : entries) {
                float x = px(e.getX());
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(xAxis.getGridColor());
                    paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                if (xAxis.isDrawLabelsEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    paint.setTextSize(dp(xAxis.getTextSize()));
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), x, getHeight() - dp(6), paint);
                }
            }
        }

        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = px(entries.get(i).getX()), y = py(entries.get(i).getY());
            if (i == 0)
                line.moveTo(x, y);
            else
                line.lineTo(x, y);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(entries.get(entries.size() - 1).getX()), bottom);
            fill.lineTo(px(entries.get(0).getX()), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        if (set.isDrawCirclesEnabled()) {
            for (Entry e : entries) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()) / 2, paint);
                }
            }
        }

        if (highlight != null && marker != null) {
            for (Entry e : entries) {
                if (e.getX() == highlight.getX()) {
                    marker.refreshContent(e, highlight);
                    marker.draw(canvas, px(e.getX()), py(e.getY()));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> entries = entries();
        if (!touchEnabled || entries == null || right <= left)
            return false;
        // Touch only highlights the entry nearest by x; the drag, scale, pinch and double-tap zoom
        // flags are kept but ignored, whereas the library pans and zooms.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            Entry nearest = entries.get(0);
            for (Entry e : entries) {
                if (Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX()))
                    nearest = e;
            }
            highlight = new Highlight(nearest.getX(), nearest.getY(), 0);
            invalidate();
        }
        return true;
    }
}
