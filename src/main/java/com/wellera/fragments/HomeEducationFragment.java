/*
 * Home-page education panel that shows the current exam title, the days left until the exam, and a
 * bottom dialog for calling customer service. initViews sets the title from App's homeCourses, or
 * from MainActivity.selectedCourse when that is null. It makes the title open SelectExaminActivity
 * and the customer icon open the dialog, and it requests home data when a current course is set.
 * onHomeDataResponse only updates the countdown text, while errors are logged or shown as a
 * network toast.
 */
package com.wellera.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.SafeClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeEducationFragment extends BaseFragment {

    // 首页的教育Fragment
    private View rootView;
    /**
     * Keeps its layout text until a successful response reports a non-zero examDay.
     */
    private TextView examStartTime; // 距离考试天数


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_education, null);

        initViews();
        return rootView;
    }

    private void initViews() {
        examStartTime = (TextView) rootView.findViewById(R.id.exam_start_time);
        TextView view = (TextView)
                rootView.findViewById(R.id.home_page_exam_title);
        // Falls back to MainActivity.selectedCourse only for the displayed title; the click
        // handler and loadHomeData still read homeCourses directly.
        view.setText((App.getInstance().homeCourses == null ? MainActivity.selectedCourse
                : App.getInstance().homeCourses).getExamTitle());
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Opens exam selection only while connected, passing the current category ID as
                // examId and showtag 1; when offline it shows a toast instead.
                if (NetworkUtils.isConnected(context)) {
                    Intent intent = new Intent(context, SelectExaminActivity.class);
                    intent.putExtra("examId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                    intent.putExtra("showtag", 1);
                    startActivity(intent);
                } else {
                    showToast(R.string.network_error);
                }
            }
        });

        // 客户电话
        rootView.findViewById(R.id.customer_iv).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showCustomerDialog();
            }
        });

        // Home data is requested only when a current course exists, since the request sends that
        // course's ID.
        if (App.getInstance().currentCourse != null) {

            loadHomeData();
        }
    }

    /**
     * Builds a borderless dialog at the bottom of the screen, with its window sized to the whole
     * display and a dial button and a cancel button that both close it.
     */
    public void showCustomerDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.com_dial_phone_popw_layout, null);


        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background and zero padding let the inflated layout fill the window edge
        // to edge.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();

        Display d = getActivity().getWindowManager().getDefaultDisplay();
        lp = window.getAttributes();
        // Width and height are copied from the default display in pixels, so the dialog window
        // covers the whole screen.
        lp.height = d.getHeight();
        lp.width = d.getWidth();


        window.setAttributes(lp);

        View mDialPhoneTv = view.findViewById(R.id.dial_phone_tv);
        View cancelTv = view.findViewById(R.id.cancel_tv);

        mDialPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the fixed service number, then closes the dialog.
                dialPhone("4000000000");
                dialog.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);

        dialog.show();
    }

    private void dialPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    /**
     * 获取首页教育信息数据（新版）
     */
    private void loadHomeData() {
        Map<String, String> params = new HashMap<>();

        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        // bigclass is sent as "0", the category comes from homeCourses, and the course comes from
        // currentCourse.
        params.put("bigclass", "0");
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("courseId", App.getInstance().currentCourse.getId(true));
        params.put("from", "androidapp");
        HttpUtils.request(context, pageName,
                App.baseUrl + "/index/getBKWIndexDataNew",
                "获取示例站首页数据（新版）",
                params,
                response -> onHomeDataResponse(response),
                error -> onHomeDataError(error));
    }

    private void onHomeDataResponse(String response) {

        try {
            JSONObject jObject = new JSONObject(response);
            int flag = jObject.optInt("errcode");

            if (flag == 0) {

                // optInt returns 0 when examDay is missing, so a missing value and a zero both
                // leave the text as it was.
                int examDay = jObject.optInt("examDay");
                // 距离考试数
                if (examDay != 0) {
                    examStartTime.setText("距离考试还有" + examDay + "天");
                }
            } else {

                String errorMessage = jObject.optString("errmsg");
                // A non-zero errcode is only logged, and the screen keeps its earlier text.
                LogUtils.e("VolleyHttpUtil", errorMessage);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onHomeDataError(VolleyError error) {
        // A request failure shows the shared network-error toast and leaves the countdown as it
        // was.
        BaseActivity.showNetworkErrorToast(context);
    }
}
