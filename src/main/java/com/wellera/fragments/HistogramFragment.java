/*
 * Draws a bar chart from labels, values and a unit code. Clicking a bar shows a small popup above
 * the touch point with that bar's value and unit, dismissed three seconds later. The data
 * constructor copies everything into the arguments, and onCreateView reads it back from there to
 * configure the chart. TipPopup measures its layout once, so showTip can centre the popup and
 * place it above the touch point.
 */
package com.wellera.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.utils.DateUtils;
import com.wellera.view.StudentAnalysisHistogram;

@SuppressLint("ValidFragment")
public class HistogramFragment extends BaseFragment {

    private StudentAnalysisHistogram histogram;

    private String[] labels;
    private float[] values;
    private int unitType;

    public HistogramFragment() {
    }

    /**
     * Labels, values and the unit come from this constructor. They are also kept in the arguments,
     * from which onCreateView reads them, so a fragment the system recreates with the no-argument
     * one still has them.
     */
    public HistogramFragment(Context context, String[] labels, float[] values,int unit) {
        this.context = context;
        this.labels = labels;
        this.values = values;
        this.unitType =unit;
        Bundle args = new Bundle();
        args.putStringArray("labels", labels);
        args.putFloatArray("values", values);
        args.putInt("unit", unit);
        setArguments(args);
    }


    private TipPopup tipPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_histogram_newreport, null);
        labels = getArguments().getStringArray("labels");
        values = getArguments().getFloatArray("values");
        unitType = getArguments().getInt("unit");
        histogram = (StudentAnalysisHistogram) root.findViewById(R.id.staticview);
        tipPopup = new TipPopup(context);
        histogram.setYtitleString(unitType);
        // The bar count is the number of labels.
        histogram.setNum(labels.length);
        histogram.setData(values);
        histogram.setxTitleString(labels);
        histogram.setOnChartClickListener(new StudentAnalysisHistogram.OnChartClickListener() {
            @Override
            public void onChartClick(int index, float screenX, float screenY, float value) {

                showTip(histogram, DateUtils.formatNumber(value)+unitFor(unitType), screenX, screenY);
                // Each click schedules a dismissal of the tip three seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipPopup.dismiss();
                    }
                }, 3000);
            }
        });
        return root;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (worker != null) {
            worker.interrupt();
        }
    }
    private String unit;
    /**
     * Unit code 1 gives 小时, 10 gives %, and 100 gives 道. Any other code returns the unit from the
     * last match, or null if nothing has matched yet.
     */
    public String unitFor(int unitType){
        if(unitType==1){
            unit="小时";
        }
        if(unitType==10){
            unit="%";
        }
        if(unitType==100){
            unit="道";
        }
        return unit;
    }
    private Thread worker;

    private void showTip(View parent, String text, float x, float y) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        if (tipPopup != null) {
            if (tipPopup.isShowing()) tipPopup.dismiss();
            tipPopup.setTip(text);
            // showAsDropDown places the popup below the chart. So -chartHeight moves it to the
            // chart's top, +y moves it down to the touch point, and -tipHeight-5 lifts it fully
            // above that point; x is centred on the touch point, shifted 8 px right. Example: with
            // a 400 px chart, y = 150 and a 60 px tip, the offset is -315, so the tip spans 85 to
            // 145 px from the chart's top.
            tipPopup.showAsDropDown(histogram, (int) (x - tipPopup.getWidth() / 2+8), (int) (-histogram.getHeight() + y - tipPopup.getHeight()-5));
        }
    }

    private class TipPopup extends PopupWindow {

        private View tipView;
        private TextView tipText;
        private int tipWidth, tipHeight;

        /**
         * Measuring with (0, 0) uses unspecified specs, so the tip gets its natural size before it
         * is shown; getWidth and getHeight return those sizes.
         */
        public TipPopup(Context context) {
            super(context);
            tipView = LayoutInflater.from(context).inflate(R.layout.toast_histogram, null);
            tipView.measure(0, 0);
            tipHeight = tipView.getMeasuredHeight();
            tipWidth = tipView.getMeasuredWidth();
            tipText = (TextView) tipView.findViewById(R.id.my);

            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Together with the background set below, this lets a tap outside the popup dismiss
            // it.
            setOutsideTouchable(true);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(tipView);
        }

        public void setTip(String text) {
            if (tipText != null) {
                tipText.setText("我的："+text);
            }
        }

        /**
         * Returns the measured height rather than the WRAP_CONTENT constant passed to setHeight;
         * showTip needs the real size for its offsets.
         */
        @Override
        public int getHeight() {
            return tipHeight;
        }

        @Override
        public int getWidth() {
            return tipWidth;
        }
    }
}
