/*
 * Configures an MPAndroidChart LineChart as a single filled cubic line over a list of entries, and
 * supplies the helper classes that draw it. setupChart stores the context, chart, entries and
 * label in fields, then styles the chart and axes and attaches the data. The inner marker and axis
 * formatters read those fields later, when the chart draws, so setupChart must run before the
 * chart renders. The label string picks the unit text used both in the marker bubble and on the Y
 * axis.
 */
package com.wellera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellera.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

public class    LineChartHelper {
    private Context context;
    private LineChart chart;
    private List<Entry> entries;
    private String label;

    /**
     * Keeps its arguments in fields because the inner ChartMarkerView and formatters read label
     * and entries from this instance while the chart is drawn.
     */
    public void setupChart(Context context, LineChart chart, List<Entry> entries,String label) {
        this.entries = entries;
        this.context =context;
        this.chart = chart;
        this.label = label;
        chart.getDescription().setEnabled(false);


        chart.setNoDataText("没有数据");
        chart.setNoDataTextColor(Color.WHITE);
        // 触摸
        chart.setTouchEnabled(true);
        // 拖拽
        chart.setDragEnabled(false);
        // 缩放
        chart.setScaleEnabled(false);
        chart.setPinchZoom(true);
        chart.setDoubleTapToZoomEnabled(false);


        chart.setScaleXEnabled(false);


        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        chart.animateX(1000, Easing.Linear); // 动画

        // The marker shows a date and value bubble above or below a tapped point, and is given the
        // chart so it can place itself using the chart's width.
        ChartMarkerView mv = new ChartMarkerView(context);
        mv.setChartView(chart);
        chart.setMarker(mv);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        xAxis.setGridColor(Color.parseColor("#F5F5F5"));
        xAxis.setGridLineWidth(1f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(Color.parseColor("#A4ABB3"));
        xAxis.setTextSize(10f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置X轴标签位置
        xAxis.setGranularityEnabled(true);
        // X values act as list indexes, and the formatter maps each one back to the data attached
        // to that entry.
        xAxis.setValueFormatter(new XAxisDateFormatter());

        // 设置Y轴
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setStartAtZero(true);
        // Pinning the minimum to 0 keeps the filled area anchored at the bottom even when every
        // value is positive.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setYOffset(-5f);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setGridColor(Color.parseColor("#F5F5F5"));
        leftAxis.setTextColor(Color.parseColor("#A4ABB3"));
        leftAxis.setTextSize(12f);
        // The label text decides whether tick values read as counts, percentages or hours.
        leftAxis.setValueFormatter(new HoursAxisFormatter());

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.getLegend().setEnabled(false);

        // 设置数据
        LineDataSet set1 = new LineDataSet(entries, "");
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawVerticalHighlightIndicator(false);
        set1.setDrawCircles(true);
        set1.setDrawValues(false);
        set1.setDrawFilled(true);
        set1.setLineWidth(1.5f);
        set1.setCircleRadius(4f);
        set1.setColor(context.getApplicationContext().getResources().getColor(R.color.gFFAE00));
        set1.setCircleColor(context.getApplicationContext().getResources().getColor(R.color.gFFAE00));
        set1.setCircleHoleColor(context.getApplicationContext().getResources().getColor(R.color.gFFAE00));
        set1.setDrawCircleHole(true);
        set1.setFillColor(context.getApplicationContext().getResources().getColor(R.color.gfaebd3));
        set1.setAxisDependency(YAxis.AxisDependency.LEFT); //设置依赖那个的y刻度
        // Intensity 0.2 applies only because the mode below is CUBIC_BEZIER, which smooths the
        // line between points.
        set1.setCubicIntensity(0.2f);

        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        LineData data = new LineData(set1);

        chart.setData(data);

        chart.invalidate();
    }

    /**
     * Bubble that shows the selected entry's date and value; refreshContent fills its text, and
     * draw paints a highlight dot, a bubble shape with an arrow, and the inflated layout.
     */
    public class ChartMarkerView extends MarkerView {

        private TextView tipsText;
        private TextView dataText;

        private TextView studyTimeText;

        public ChartMarkerView(Context context) {
            super(context, R.layout.chart_marker_view);
            tipsText = findViewById(R.id.txt_tips);
            dataText = findViewById(R.id.select_data);
            studyTimeText = findViewById(R.id.select_study_times);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            super.refreshContent(e, highlight);
            // The entry's getData() value, as text, must hold the month in its first two characters and
            // the day from the fourth on, so "03-15" shows as 03月15日; text shorter than three
            // characters throws here.
            dataText.setText(e.getData().toString().substring(0,2) + "月" + e.getData().toString().substring(3) + "日");

            studyTimeText.setVisibility(View.GONE);
            // Each of the two known labels adds its own unit; any other label is treated as a
            // duration, and the second text view shows it split into hours and minutes.
            if(TextUtils.equals(label, "刷题数量:")){
                tipsText.setText(label + (int)e.getY() + "道"); // 更新组件
            }else if(TextUtils.equals(label, "正确率:")){
                tipsText.setText(label + (int)e.getY() + "%"); // 更新组件
            }else{
                studyTimeText.setVisibility(View.VISIBLE);
                tipsText.setText(label); // 更新组件
                // The fractional part is converted to minutes and truncated, so 2.5 shows as
                // 2小时30分钟 and 1.26 as 1小时15分钟.
                studyTimeText.setText((int)e.getY() + "小时" + (int)((e.getY() -(int)e.getY())*60) + "分钟");
            }

        }

        /**
         * With padding 10, a point within markerHeight+40 of the top puts the bubble 40px below
         * it, otherwise markerHeight+45px above it. Horizontally the bubble ends at the point near
         * the right edge, is centred once x passes half the bubble width, and otherwise starts at
         * the point.
         */
        @Override
        public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {
            int CircleR = 5;
            int outCircleR = CircleR * 2;

            float markerWidth = getWidth();
            float markerHeight = getHeight();
            int padding = outCircleR;

            com.github.mikephil.charting.charts.Chart chart = getChartView();
            float width = chart.getWidth();
            MPPointF offset = getOffset();

            // 处理上下
            if (ypos <= markerHeight + 4 * padding) {
                offset.y = 4 * padding;
            } else {
                offset.y = -markerHeight - (4 * padding) - CircleR;
            }

            // 处理左右
            if (xpos > (width - markerWidth)) {
                offset.x = -markerWidth;
            } else {
                offset.x = 0;
                if (xpos > markerWidth/2) {
                    offset.x = -markerWidth/2;
                }
            }
            return offset;
        }

        /**
         * Works in the same frame as getOffsetForDrawingAtPoint and repeats its conditions, so the
         * arrow drawn here lands on the side and at the spot the offset chose; changing one
         * without the other separates the arrow from the point.
         */
        @Override
        public void draw(Canvas canvas, float posx, float posy) {
            int CircleR = 5;
            int outCircleR = CircleR * 2;

            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(getResources().getColor(R.color.g737373));
            // 边框 Paint
            Paint outsidePaint = new Paint();
            outsidePaint.setStyle(Paint.Style.FILL);
            outsidePaint.setColor(getResources().getColor(R.color.gfbbd32));
            // 填充 Paint
            Paint insidePaint = new Paint();
            insidePaint.setStyle(Paint.Style.FILL);
            insidePaint.setColor(getResources().getColor(R.color.gffffff));


            com.github.mikephil.charting.charts.Chart chart = getChartView();
            float width = getWidth();
            float height = getHeight();
            int padding = outCircleR;
            int ArrowSquareLen = 40;
            int Arrowlen = ArrowSquareLen / 2;

            // The offset tells where the bubble's top-left corner sits relative to the point; the
            // path below is drawn at the origin and then shifted by it.
            MPPointF offset = getOffsetForDrawingAtPoint(posx, posy);
            final int saveId;

            Path markerPath;
            saveId = canvas.save();
            // Bubble below the point: the arrow rises from the top edge to -(40-8)=-32, so with
            // the 40px offset its tip lands 8px below the point.
            if (posy <= (height + 4*padding)) {
                markerPath = new Path();
                markerPath.moveTo(0, 0);

                // Near the right edge the arrow sits at the bubble's right corner, 40px wide at
                // its base, matching the offset of -markerWidth.
                if (posx > (chart.getWidth() - width)) {
                    markerPath.lineTo(width - 2*Arrowlen, 0);
                    markerPath.lineTo(width, -(4*padding - 8));
                    markerPath.lineTo(width, 0);
                } else {
                    if (posx > width/2) {
                        markerPath.lineTo(width/2 - Arrowlen, 0);
                        markerPath.lineTo(width/2, -(4*padding - 8));
                        markerPath.lineTo(width/2 + Arrowlen, 0);
                    } else {
                        // Left-aligned case: the tip is directly above the bubble's left edge,
                        // which is at the point's x.
                        markerPath.lineTo(0, -(4*padding - 8));
                        markerPath.lineTo(2*Arrowlen, 0);
                    }

                }
                markerPath.lineTo(0+width, 0);
                markerPath.lineTo(0+width, 0+height);
                markerPath.lineTo(0, 0+height);
                markerPath.lineTo(0, 0);

                markerPath.offset(posx+offset.x, posy+offset.y);
            } else {
                markerPath = new Path();
                markerPath.moveTo(0, 0);
                markerPath.lineTo(0+width, 0);
                markerPath.lineTo(0+width, 0+height);
                if (posx > (chart.getWidth() - width)) {
                    markerPath.lineTo(width, height + 4*padding-8);
                    markerPath.lineTo(width-2*Arrowlen, 0+height);
                    markerPath.lineTo(0, 0+height);
                } else {
                    if (posx > width/2) {
                        markerPath.lineTo(width/2 + Arrowlen, 0+height);
                        markerPath.lineTo(width/2, height + 4*padding-8);
                        markerPath.lineTo(width/2 - Arrowlen, 0+height);
                        markerPath.lineTo(0, 0+height);
                    } else {
                        markerPath.lineTo(2*Arrowlen, 0+height);
                        markerPath.lineTo(0, height + 4*padding-8);
                        markerPath.lineTo(0, 0+height);
                    }

                }
                markerPath.lineTo(0, 0);

                markerPath.offset(posx+offset.x, posy+offset.y);
            }


            // An outer ring of radius 10 and an inner dot of radius 5 mark the selected point,
            // drawn before the bubble so the bubble covers them where they overlap.
            canvas.drawCircle(posx, posy, outCircleR, outsidePaint);
            canvas.drawCircle(posx, posy, CircleR, insidePaint);

            canvas.drawPath(markerPath, borderPaint);

            // Moves the canvas to the bubble's corner so the inflated layout's own draw lands
            // inside the path; restoreToCount then undoes the move for the chart's later drawing.
            canvas.translate(posx + offset.x, posy + offset.y);
            draw(canvas);
            canvas.restoreToCount(saveId);
        }
    }

    /**
     * Turns an X value into the data attached to the entry at that index, and returns an empty
     * label for a value outside the list.
     */
    class XAxisDateFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            int index = (int) value;
            if (index >= 0 && index < entries.size()) {
                // Concatenation converts the attached data to text, which is what the axis shows.
                return entries.get(index).getData() + "";
            }
            return "";
        }



    }

    /**
     * Y tick labels: counts or percentages for the two known labels, otherwise hours to two
     * decimals.
     */
    class HoursAxisFormatter extends ValueFormatter {

        int[] axisValues = new int[]{0, 1,2,3,4, 5,6,7, 8,9,10};

        @Override
        public String getFormattedValue(float value) {
            int val = (int)value;
            // This clamp applies only to the integer used by the count and percentage branches;
            // the hours branch below formats the raw value.
            if (val < 0) val = 0;
            if(TextUtils.equals(label, "刷题数量:")){
               return val + "道";
            }else if(TextUtils.equals(label, "正确率:")){
                return val + "%";
            }
            DecimalFormat df   = new DecimalFormat("0.00");//格式化小数
            // The zero tick stays blank in hours mode; 1.5 shows as 1.50小时.
            if (value == 0) return "";
            return df.format(value) + "小时";
        }
    }

}
