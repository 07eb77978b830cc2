/*
 * Configures an MPAndroidChart line chart for one series and supplies its touch marker and axis
 * label formatters. setup stores the context, chart, entries and metric in fields, styles the
 * chart and axes, attaches an XYMarkerView and sets one cubic line built from the entries. The
 * inner marker and formatters read metric and entries from those fields each time they render, so
 * setup must run before the chart draws. A later setup call on the same instance changes what
 * charts set up earlier display. The metric string picks the unit: question count, percentage, or
 * hours.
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

import com.github.mikephil.charting.highlight.Highlight;

import com.wellera.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.text.DecimalFormat;
import java.util.List;

public class ChartUtil {
    private Context context;
    private LineChart chart;
    private String metric;
    private List<Entry> entries;

    /**
     * Entries must use x values 0, 1, 2 and so on in list order, because DateAxisFormatter treats
     * each x as an index into this same list. Each entry's data object is read as a date string by
     * the marker.
     */
    public void setup(Context context, LineChart chart, List<Entry> entries, String metric){
        this.entries = entries;
        this.context = context;
        this.chart = chart;
        this.metric = metric;
        this.chart.getDescription().setEnabled(false);              //是否显示描述
        this.chart.setNoDataText("没有数据");                  //无数据文本
        this.chart.setNoDataTextColor(Color.WHITE);            //无数据文本颜色
        this.chart.setTouchEnabled(true);                      //设置是否可以触摸
        this.chart.setDragEnabled(false);                      //设置是可以拖拽
        this.chart.setScaleEnabled(false);                     //设置是否可以缩放
        this.chart.setPinchZoom(true);                         //设置x轴和y轴能否同时缩放。默认是否
        this.chart.setDoubleTapToZoomEnabled(false);           //设置双击是否可以缩放图表
        this.chart.setScaleXEnabled(false);                    //设置X轴是否可以缩放
        this.chart.setDrawGridBackground(false);            //设置是否显示网格背景
        this.chart.setGridBackgroundColor(Color.TRANSPARENT);           //设置网格的背景颜色
        this.chart.animateX(1000, Easing.Linear);          //图表渲染动画

        // The marker needs the chart view, because its offset and draw code compare the touch
        // position with getChartView().getWidth() to detect the right edge.
        XYMarkerView mv = new XYMarkerView (context);
        mv.setChartView (chart); // For bounds control
        this.chart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = this.chart.getXAxis();
        xAxis.setEnabled(true);                                  //设置X轴是否显示
        xAxis.setDrawGridLines(true);                                //设置X轴网格线
        xAxis.setDrawLabels(true);                                   //设置x轴绘制标签
        xAxis.setGridColor(Color.parseColor("#F5F5F5"));               //设置网格线的颜色
        xAxis.setGridLineWidth(1f);                                    //设置网格线的宽度
        xAxis.setAvoidFirstLastClipping(false);                                   //x轴是否从Y轴开始，默认否
        xAxis.setTextColor(Color.parseColor("#A4ABB3"));                     //设置 X 轴上文字的颜色
        xAxis.setTextSize(10f);                                   //文本大小 dp
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);             //设置X轴在底部
        // With granularity on, the x axis places labels only on whole-step values, so each label
        // maps to one entry index in DateAxisFormatter rather than falling between entries.
        xAxis.setGranularityEnabled(true);                                  //设置图表绘制时从0开始
        xAxis.setValueFormatter(new DateAxisFormatter());

        YAxis LeftYAxis = this.chart.getAxisLeft();
        LeftYAxis.setEnabled(true);                // 是否显示左侧Y轴
        LeftYAxis.setDrawGridLines(true);              // 左侧Y轴网格线
        LeftYAxis.setDrawLabels(true);                 // 左侧Y轴绘制标签
        // The y axis starts at 0; LeftAxisFormatter also clamps negative values to 0 in its count
        // and percentage branches.
        LeftYAxis.setStartAtZero(true);                 // 左侧Y轴起点从0开始
        LeftYAxis.setAxisMinimum(0f);                              //设置坐标轴的最小值
        LeftYAxis.setYOffset(-5f);                              //设置网格线的向下偏移量
        LeftYAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);     //左侧Y轴文字显示位置在网格线的内侧
        LeftYAxis.setGridColor(Color.parseColor("#F5F5F5"));           //设置网格线的颜色
        LeftYAxis.setTextColor(Color.parseColor("#A4ABB3"));          //设置 左Y轴上刻度标签标签文字颜色
        LeftYAxis.setTextSize(12f);                               //文本大小 dp

        LeftYAxis.setValueFormatter(new LeftAxisFormatter());
        YAxis RightYAxis = this.chart.getAxisRight();
        RightYAxis.setEnabled(false);            //不显示右侧Y轴
        Legend mLegend = this.chart.getLegend();            //获取图表的图例
        mLegend.setEnabled(false);                                   //不显示图例

        //一个LineDataSet 就是一条线
        com.github.mikephil.charting.data.LineDataSet lineDataSet = new com.github.mikephil.charting.data.LineDataSet(entries, "");
        // With both highlight lines off, touching a point shows only the XYMarkerView bubble and
        // its two circles.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);                       //绘制完成数据点高亮
        lineDataSet.setDrawVerticalHighlightIndicator(false);                       //是否有虚线

        lineDataSet.setDrawCircles(true);                         //是否显示数据点
        lineDataSet.setDrawValues(false);                //设置显示数值
        lineDataSet.setDrawFilled(true);                        // 是否填充
        lineDataSet.setLineWidth(1.5f);                           //设置线的宽度
        lineDataSet.setCircleRadius(4f);                              //设置所选点的交叉的宽度
        lineDataSet.setColor(context.getApplicationContext().getResources().getColor(R.color.gFFAE00));     //设置线的颜色
        lineDataSet.setCircleColor(this.context.getApplicationContext().getResources().getColor(R.color.gFFAE00));               //设置数据点圆形的颜色
        lineDataSet.setCircleHoleColor(this.context.getApplicationContext().getResources().getColor(R.color.gFFAE00));             //设置环形内圈颜色（只有当circleHole为true时才生效）
        lineDataSet.setDrawCircleHole(true);                        //设置为圆形数据点
        lineDataSet.setFillColor(this.context.getApplicationContext().getResources().getColor(R.color.gfaebd3));               //设置填充颜色
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // The 0.2 intensity applies only because the mode set next is CUBIC_BEZIER.
        lineDataSet.setCubicIntensity(0.2f);          //设置线的曲度（当为0时就是直线，最大1）
        lineDataSet.setMode(com.github.mikephil.charting.data.LineDataSet.Mode.CUBIC_BEZIER);

        //画面只有一个线就不适用add
        com.github.mikephil.charting.data.LineData lineData = new com.github.mikephil.charting.data.LineData(lineDataSet);
        this.chart.setData(lineData);            //绘制

        this.chart.invalidate();            //用以更新chart;
    }

    /**
     * Define the custom MarkerView
     */
    public class XYMarkerView extends MarkerView {
        /**
         * Field initializers run after the super constructor has inflated chart_marker_view, so
         * these lookups find views in that layout.
         */
        private TextView tipsText = (TextView) findViewById(R.id.txt_tips);
        private TextView dateText = (TextView) findViewById(R.id.select_data);
        private TextView studyTimeText = (TextView) findViewById(R.id.select_study_times);
        public XYMarkerView(Context context) {
            super(context, R.layout.chart_marker_view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            super.refreshContent(e, highlight);
            // The data string is cut around its third character: data such as 03-15 becomes
            // 03月15日.
            String str = e.getData().toString();
            dateText.setText(str.substring(0,2) + "月" + e.getData().toString().substring(3) + "日");
            studyTimeText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(studyTimeText, View.GONE);
            // Count and percentage metrics put the truncated value in the tips line and hide the
            // second line. Any other metric shows its label alone and the time in the second line.
            if(TextUtils.equals(metric, "刷题数量:")){
                tipsText.setText(metric + (int)e.getY() + "道");
            }else if(TextUtils.equals(metric, "正确率:")) {
                tipsText.setText(metric + (int)e.getY() + "%");
            }else{
                studyTimeText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(studyTimeText, View.VISIBLE);
                tipsText.setText(metric);
                // Value is in hours; the whole part is hours and the fraction is minutes, both truncated; 5.0 gives "5小时0分钟".
                studyTimeText.setText((int)e.getY() + "小时" + (int)((e.getY() - (int)e.getY()) * 60) + "分钟");
            }

        }

        @Override
        public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {
            // The returned offset positions the marker's top-left corner relative to the touch
            // point, and the draw method reuses it for both the bubble and the layout.
            MPPointF offset = getOffset();

            // Устанавливаем смещение
            // для MarkerView, а затем проверьте границы
            Chart chart = getChartView();
            float width = getWidth();
            float height = getHeight();

            // A point within height + 40 px of the top puts the marker 40 px below it. Otherwise
            // it sits above, with a further 5 px gap. Example: height 100 and ypos 120 gives
            // offset.y 40; ypos 300 gives -145.
            if(ypos <= height + 40) {
                offset.y = 40;
            } else {
                offset.y = -(height) - 40 - 5;
            }

            // Example with marker width 200 on a 1000 px chart: xpos 900 gives -200, so the right
            // edge meets the point; xpos 150 gives -100, centering it; xpos 80 gives 0, so the
            // left edge meets the point.
            if(xpos > chart.getWidth() - width) {
                offset.x = -(width);
            }
            // Если возвращение влево от x-значения
            else {
                offset.x = 0f;
                if(xpos > width / 2.0f) {
                    offset.x = -width / 2.0f;
                }
            }
            return offset;
        }

        @Override
        public void draw(Canvas canvas, float posX, float posY) {
            Paint bgPaint =new Paint();
            bgPaint.setStyle(Paint.Style.FILL);
            //抗锯齿
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(getResources().getColor(R.color.g737373));

            Paint circleOutPaint =new Paint();
            circleOutPaint.setStyle(Paint.Style.FILL);
            circleOutPaint.setColor(getResources().getColor(R.color.gfbbd32));

            Paint circleInnerPaint =new Paint();
            circleInnerPaint.setStyle(Paint.Style.FILL);
            circleInnerPaint.setColor(getResources().getColor(R.color.gffffff));

            Chart chart = getChartView();
            float width = getWidth();
            float height = getHeight();
            // The tail branches below repeat the offset conditions, so the tail points at the
            // touched value only while both methods use the same thresholds.
            MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
            // Сохраняем текущий холст
            int checkpoint = canvas.save();
            Path p ;
            // Upward bubble: the tail rises 32 px above the top edge, and with offset.y 40 its tip
            // lands at posY + 8, inside the 10 px circle.
            if (posY <= height + 40){ //气泡朝上

                p = new Path();
                p.moveTo(0, 0);
                // The tail sits at the right end, centre or left end of the edge, matching the
                // offset.x branch so it lines up with posX.
                if(posX > chart.getWidth() - width) {
                    p.lineTo(width - 40, 0);
                    p.lineTo(width, -32);
                    p.lineTo(width, 0);
                }
                // Если возвращение влево от x-значения
                else {
                    if(posX > width /2.0f) {
                        p.lineTo(width /2f - 20f, 0);
                        p.lineTo(width /2f, -32);
                        p.lineTo(width /2f +20f, 0);
                    }else{
                        p.lineTo(0, -32);
                        p.lineTo(40f, 0);
                    }
                }
                p.lineTo(0f + width, 0);
                p.lineTo( 0f + width, 0f + height);
                p.lineTo(0f, 0f + height);
                p.lineTo(0, 0);

                p.offset(posX + offset.x, posY + offset.y);
            }else{
                p = new Path();
                p.moveTo(0f, 0f);
                p.lineTo( 0f+width, 0f);
                p.lineTo( 0f+width, 0f+height);
                if(posX > chart.getWidth() - width) {
                    p.lineTo(width, height + 40 - 8);
                    p.lineTo(width - 40, 0f + height);
                    p.lineTo(0f, 0f+height);
                }
                // Если возвращение влево от x-значения
                else {
                    if(posX > width /2.0f) {
                        p.lineTo(width/2f + 20f, 0f + height);
                        p.lineTo(width/2f, height + 40 - 8);
                        p.lineTo(width/2f - 20f, 0f+height);
                        p.lineTo(0f, 0f+height);
                    }else{
                        p.lineTo(40f, 0f+height);
                        p.lineTo(0f, height + 40 - 8);
                        p.lineTo(0f, 0f+height);
                    }
                }
                p.lineTo(0f, 0f);
                p.offset(posX + offset.x, posY + offset.y);
            }

            // The circles mark the touched value, and the bubble drawn after them covers any part
            // they share.
            canvas.drawCircle(posX, posY, 10, circleOutPaint);
            canvas.drawCircle(posX, posY, 5, circleInnerPaint);
            canvas.drawPath(p, bgPaint);

            // After translating to the bubble's corner, the View draw call renders the inflated
            // layout's text there. restoreToCount undoes the translation so later chart drawing is
            // not shifted.
            canvas.translate(posX + offset.x, posY + offset.y);
            draw(canvas);
            // Восстанавливаем сохраненное состояние холста
            canvas.restoreToCount(checkpoint);
        }
    }
    /**
     * 显示Y轴刻度字符
     */
    class LeftAxisFormatter extends ValueFormatter {

        int [] tickValues = {0,1,2,3,4,5,6,7,8,9,10};

        @Override
        public String getFormattedValue(float value) {
            // Count and percentage labels are truncated: 7.8 gives 7道 or 7%.
            int val = (int)value;
            if(val < 0) val = 0;
            if(TextUtils.equals(metric, "刷题数量:")){
                return val + "道";
            }else if(TextUtils.equals(metric, "正确率:")) {
                return val + "%";
            }else{
                // Other metrics show two decimals: 1.5 gives 1.50小时, and exactly 0 gives an empty
                // label so the origin stays blank.
                DecimalFormat df1 = new DecimalFormat("0.00");
                return value == 0 ? "" : df1.format(value) + "小时";
            }
        }
    }

    /**
     * 显示x轴下面的时间刻度
     */
    class DateAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            int index = (int)value;
            // The axis can ask for values outside the entry range. Those get an empty label
            // instead of an index exception.
            if(index < 0 || index >= entries.size()){
                return "";
            }
            // Concatenation turns the data object into text, and an entry without data shows as
            // null.
            return entries.get(index).getData() +"";
        }
    }
}
