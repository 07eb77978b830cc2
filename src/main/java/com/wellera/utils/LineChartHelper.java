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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.h_2;
import com.github.mikephil.charting.data.i_2;

import java.text.DecimalFormat;
import java.util.List;

public class    LineChartHelper {
    private Context context;
    private LineChart chart;
    private List<Entry> entries;
    private String label;

    /**
     * The marker and both formatters read label and entries from these fields whenever they
     * render, so they keep using the list passed here.
     */
    public void setupChart(Context context, LineChart chart, List<Entry> entries,String label) {
        this.entries = entries;
        this.context =context;
        this.chart = chart;
        this.label = label;
        chart.getDescription().d(false);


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
        chart.a(1000, ct.b_2.a); // 动画

        ChartMarkerView mv = new ChartMarkerView(context);
        mv.setChartView(chart);
        chart.setMarker(mv);

        cv.i_2 xAxis = chart.getXAxis();
        xAxis.d(true);
        xAxis.c(true);
        xAxis.b(true);
        xAxis.a(Color.parseColor("#F5F5F5"));
        xAxis.a(1f);
        xAxis.a(false);
        xAxis.c(Color.parseColor("#A4ABB3"));
        xAxis.f(10f);

        xAxis.a(cv.i_2.a_2.BOTTOM); // 设置X轴标签位置
        xAxis.e(true);
        xAxis.a(new XAxisDateFormatter());

        // 设置Y轴
        cv.j_2 leftAxis = chart.getAxisLeft();
        leftAxis.d(true);
        leftAxis.c(true);
        leftAxis.b(true);
        leftAxis.a(true);
        leftAxis.b(0f);
        leftAxis.e(-5f);
        leftAxis.a(cv.j_2.b_2.INSIDE_CHART);
        leftAxis.a(Color.parseColor("#F5F5F5"));
        leftAxis.c(Color.parseColor("#A4ABB3"));
        leftAxis.f(12f);
        leftAxis.a(new HoursAxisFormatter());

        cv.j_2 rightAxis = chart.getAxisRight();
        rightAxis.d(false);

        chart.getLegend().d(false);

        // 设置数据
        i_2 set1 = new i_2(entries, "");
        set1.a(false);
        set1.b(false);
        set1.c(true);
        set1.g(false);
        set1.f(true);
        set1.e(1.5f);
        set1.d(4f);
        set1.d(context.getApplicationContext().getResources().getColor(R.color.gFFAE00));
        set1.h(context.getApplicationContext().getResources().getColor(R.color.gFFAE00));
        set1.a(context.getApplicationContext().getResources().getColor(R.color.gFFAE00));
        set1.d(true);
        set1.i(context.getApplicationContext().getResources().getColor(R.color.gfaebd3));
        set1.a(cv.j_2.a_2.LEFT); //设置依赖那个的y刻度
        set1.b(0.2f);

        set1.a(i_2.a_2.CUBIC_BEZIER);

        h_2 data = new h_2(set1);

        chart.setData(data);

        chart.invalidate();
    }

    public class ChartMarkerView extends cv.h_2 {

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
        public void a(Entry e, cx.c_2 highlight) {
            super.a(e, highlight);
            // The entry's h() value, as text, must hold the month in its first two characters and
            // the day from the fourth on, so "03-15" shows as 03月15日; text shorter than three
            // characters throws here.
            dataText.setText(e.h().toString().substring(0,2) + "月" + e.h().toString().substring(3) + "日");

            studyTimeText.setVisibility(View.GONE);
            // Labels must match exactly, colon included; any other label falls through to the
            // hours branch.
            if(TextUtils.equals(label, "刷题数量:")){
                tipsText.setText(label + (int)e.b() + "道"); // 更新组件
            }else if(TextUtils.equals(label, "正确率:")){
                tipsText.setText(label + (int)e.b() + "%"); // 更新组件
            }else{
                studyTimeText.setVisibility(View.VISIBLE);
                tipsText.setText(label); // 更新组件
                // Splits fractional hours into whole hours and truncated minutes: 1.5 gives
                // 1小时30分钟, and 2.99 gives 2小时59分钟.
                studyTimeText.setText((int)e.b() + "小时" + (int)((e.b() -(int)e.b())*60) + "分钟");
            }

        }

        @Override
        public dd.d_2 a(float xpos, float ypos) {
            int CircleR = 5;
            int outCircleR = CircleR * 2;

            float markerWidth = getWidth();
            float markerHeight = getHeight();
            int padding = outCircleR;

            com.github.mikephil.charting.charts.c_2 chart = getChartView();
            float width = chart.getWidth();
            dd.d_2 offset = getOffset();

            // 处理上下
            if (ypos <= markerHeight + 4 * padding) {
                offset.b = 4 * padding;
            } else {
                offset.b = -markerHeight - (4 * padding) - CircleR;
            }

            // 处理左右
            if (xpos > (width - markerWidth)) {
                offset.a = -markerWidth;
            } else {
                offset.a = 0;
                if (xpos > markerWidth/2) {
                    offset.a = -markerWidth/2;
                }
            }
            return offset;
        }

        @Override
        public void a(Canvas canvas, float posx, float posy) {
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


            com.github.mikephil.charting.charts.c_2 chart = getChartView();
            float width = getWidth();
            float height = getHeight();
            int padding = outCircleR;
            int ArrowSquareLen = 40;
            int Arrowlen = ArrowSquareLen / 2;

            // Recomputes the same offset the positioning method returns, so the outline and the
            // marker view line up.
            dd.d_2 offset = a(posx, posy);
            final int saveId;

            Path markerPath;
            // The save pairs with restoreToCount at the end, so the translate below stays local to
            // this marker.
            saveId = canvas.save();
            // Marker below the point: the arrow sits on the top edge and points up, with its tip
            // 32 px above the top edge, which is 8 px below the point.
            if (posy < (height + 4*padding)) {
                markerPath = new Path();
                markerPath.moveTo(0, 0);

                if (posx > (chart.getWidth() - width)) {
                    markerPath.lineTo(width - 2*Arrowlen, 0);
                    // The arrow follows the marker's alignment: right corner, centre or left
                    // corner, each 40 px wide at the base.
                    markerPath.lineTo(width, -(4*padding - 8));
                    markerPath.lineTo(width, 0);
                } else {
                    if (posx > width/2) {
                        markerPath.lineTo(width/2 - Arrowlen, 0);
                        markerPath.lineTo(width/2, -(4*padding - 8));
                        markerPath.lineTo(width/2 + Arrowlen, 0);
                    } else {
                        markerPath.lineTo(0, -(4*padding - 8));
                        markerPath.lineTo(2*Arrowlen, 0);
                    }

                }
                markerPath.lineTo(0+width, 0);
                markerPath.lineTo(0+width, 0+height);
                markerPath.lineTo(0, 0+height);
                markerPath.lineTo(0, 0);

                markerPath.offset(posx+offset.a, posy+offset.b);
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

                markerPath.offset(posx+offset.a, posy+offset.b);
            }


            // Draw order matters: the circles go first, then the outline over them, then the
            // marker view on top.
            canvas.drawCircle(posx, posy, outCircleR, outsidePaint);
            canvas.drawCircle(posx, posy, CircleR, insidePaint);

            canvas.drawPath(markerPath, borderPaint);

            canvas.translate(posx + offset.a, posy + offset.b);
            draw(canvas);
            canvas.restoreToCount(saveId);
        }
    }

    class XAxisDateFormatter extends cw.e_2 {

        @Override
        public String a(float value) {
            int di = (int) value;
            // The x value is used as an index into entries; anything outside the list gets an
            // empty label.
            if (di >= 0 && di < entries.size()) {
                return entries.get(di).h() + "";
            }
            return "";
        }



    }

    class HoursAxisFormatter extends cw.e_2 {

        int[] axisValues = new int[]{0, 1,2,3,4, 5,6,7, 8,9,10};

        @Override
        public String a(float value) {
            int val = (int)value;
            // Negative values show as 0 in the count and percentage labels.
            if (val < 0) val = 0;
            if(TextUtils.equals(label, "刷题数量:")){
               return val + "道";
            }else if(TextUtils.equals(label, "正确率:")){
                return val + "%";
            }
            DecimalFormat df   = new DecimalFormat("0.00");//格式化小数
            // The hours label skips exactly zero and otherwise shows two decimals, so 1.5 becomes
            // "1.50小时".
            if (value == 0) return "";
            return df.format(value) + "小时";
        }
    }

}
