/*
 * Shows a fixed list of three practice subjects with single selection, an agreement radio button
 * that must be ticked before confirming a purchase, and a countdown to local midnight. bindViews
 * wires the views, rebuilds the subject list with the first entry selected, attaches the adapter
 * and starts the countdown. onResume repeats all of this, so returning to the page resets the
 * selection. The agreement screen is launched for a result; only result code 1 for request 0 ticks
 * the radio button that goToConfirm checks before opening the order confirmation screen. The timer
 * is created only while its field is null, and it is cancelled and cleared in onStop and
 * onDestroy, so each resume starts one fresh timer.
 */
package com.wellera.fragments;

import app.adapter.PreexamAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.wellera.R;
import com.wellera.activities.AgreementActivity;
import com.wellera.activities.ConfirmationOrdersActivity;
import com.wellera.bean.PreexamEscort;
import com.wellera.utils.DataUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 普通协议陪护考试模拟Fragment
 */
public class GeneralPracticeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Kept so onResume can bind the same inflated layout again.
     */
    View rootView;

    /**
     * 陪护考试是否同意协议
     */
    private RadioButton practiceRadio;

    /**
     * 小时
     */
    private TextView hourView;
    /**
     * 分钟
     */
    private TextView minuteView;
    /**
     * 秒
     */
    private TextView secondView;

    /**
     * 考前押密协议
     */
    private TextView agreementView;

    /**
     * 确认购买按钮
     */
    private TextView confirmView;
    /**
     * 普通陪护科目列表
     */
    private ListView courseListView;
    /**
     * Model behind escortAdapter; onItemClick updates every entry's check flag so that at most one
     * stays selected.
     */
    private List<PreexamEscort> escorts;
    private PreexamAdapter escortAdapter;

    /**
     * intent跳转
     */
    private Intent intent;

    /**
     * Null whenever no countdown is running; startCountdown relies on that to avoid starting a
     * second timer.
     */
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_general_practice_fragment_layout, null, false);
        bindViews(rootView);
        return rootView;
    }


    public void bindViews(View view) {

        practiceRadio = (RadioButton) view.findViewById(R.id.general_practice_rb);
        hourView = (TextView) view.findViewById(R.id.general_practice_hour);
        minuteView = (TextView)view.findViewById(R.id.general_practice_minute);
        secondView = (TextView)view.findViewById(R.id.general_practice_second);
        agreementView = (TextView) view.findViewById(R.id.general_practice_agreement);
        agreementView.setOnClickListener(this);
        confirmView = (TextView) view.findViewById(R.id.general_practice_confirm);
        confirmView.setOnClickListener(this);
        courseListView = (ListView) view.findViewById(R.id.buy_course_lv);
        // Must run before the adapter is built, because the adapter is given this list.
        initEscorts();
        escortAdapter = new PreexamAdapter(getActivity(), escorts, new PreexamAdapter.ItemListener() {
        });
        courseListView.setAdapter(escortAdapter);
        courseListView.setOnItemClickListener(this);
        // Starts a timer only if none exists yet.
        startCountdown();
    }

    public void initEscorts() {

        escorts = new ArrayList<PreexamEscort>();
        // Every entry gets the same placeholder name and a price of 100; only index 0 starts
        // checked.
        for (int i = 0; i < 3; i++) {
            PreexamEscort preexamEscort = new PreexamEscort();
            preexamEscort.setSubjectName("《考试名称》"+"全i科");
            preexamEscort.setPrice(100);
            if (i == 0) {
                preexamEscort.setCheck(true);
            } else {
                preexamEscort.setCheck(false);
            }
            escorts.add(preexamEscort);
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the list and the adapter, which discards any selection the user made before
        // leaving.
        bindViews(rootView);
        // Does nothing when bindViews has just started the timer, because startCountdown skips
        // creation while the field is set.
        startCountdown();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.general_practice_agreement:
                intent = new Intent(getActivity(), AgreementActivity.class);
                // Request code 0 is the value onActivityResult matches on.
                startActivityForResult(intent, 0);
                break;
            case R.id.general_practice_confirm:

                goToConfirm();

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped row and clears every other row, giving single selection. For example,
        // with item 0 checked, tapping row 2 unchecks 0 and checks 2; tapping row 2 again leaves
        // nothing checked.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.preexam_check);
        for (int i = 0; i < escorts.size(); i++) {
            if (i == position) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    escorts.get(i).setCheck(false);
                } else {
                    checkBox.setChecked(true);
                    escorts.get(i).setCheck(true);
                }
            } else {
                // getChildAt takes an index among the visible rows, so the adapter position is
                // shifted by the first visible position. Rows scrolled off screen have no child,
                // so only their model flag is cleared.
                View child = parent.getChildAt(i - parent.getFirstVisiblePosition());
                if (child != null) {
                    ((CheckBox) child.findViewById(R.id.preexam_check)).setChecked(false);
                }
                escorts.get(i).setCheck(false);
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the agreement screen ticks the radio button; any other result
        // leaves it unchanged.
        if (requestCode == 0 && resultCode == 1) {
            practiceRadio.setChecked(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void  goToConfirm() {
        // The purchase continues only once the agreement radio button is ticked; otherwise a toast
        // asks the user to read the agreement first.
        if  (practiceRadio.isChecked()) {
            intent = new Intent(getActivity(), ConfirmationOrdersActivity.class);
            startActivity(intent);
        }
        else  {
            ToastUtils.makeText(getActivity(), "请先阅读《考前押密协议》", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 执行倒计时
     */
    public void startCountdown() {

        long setTime = 24*60*60*1000;
        long intervalTime = 1000;
        // 距离本地时间当天结束的剩余毫秒数
        long currentTime = System.currentTimeMillis();
        // The nested subtraction reduces to (offset + now) % day, the milliseconds since local
        // midnight, and subtracting that from a day gives the time left. Example: with a +8 h raw
        // offset at 15:30 UTC, the local time is 23:30, so 84,600,000 ms have passed and totalTime
        // is 1,800,000 ms (30 minutes).
        long totalTime = setTime - (currentTime - (currentTime - (TimeZone.getDefault().getRawOffset() + currentTime) % setTime));
        if  (countDownTimer == null) {
            countDownTimer = new CountDownTimer(totalTime,intervalTime) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // Minutes and seconds are zero-padded to two digits, but hours are not; 5 h 3
                    // min 9 s shows as 5, 03, 09.
                    Map<String,Long> timemap = DataUtils.formatTime(millisUntilFinished);
                    hourView.setText(timemap.get("hour").toString());
                    if (timemap.get("minute") < 10) {
                        minuteView.setText("0"+timemap.get("minute").toString());
                    }
                    else {
                        minuteView.setText(timemap.get("minute").toString());
                    }
                    if (timemap.get("second") < 10) {
                        secondView.setText("0"+timemap.get("second").toString());
                    }
                    else {
                        secondView.setText(timemap.get("second").toString());
                    }

                    LogUtils.log("time", timemap.get("hour")+":"+timemap.get("minute")+":"+timemap.get("second"));

                }

                @Override
                public void onFinish() {
                    ToastUtils.makeText(getActivity(), "格式错误", Toast.LENGTH_SHORT).show();
                }
            };
            countDownTimer.start();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the field lets the next startCountdown create a new timer with a freshly
        // computed remaining time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
