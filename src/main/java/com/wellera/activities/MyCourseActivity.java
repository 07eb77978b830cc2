/*
 * Lists the user's courses in a pull-to-refresh, load-more list, 16 at a time. requestCourses
 * sends the page held in pageCurrent through requestApiCore with request code 65545.
 * handleResponseWithExtra appends that page to courseList, clearing the list first on page 1, and
 * posts message 1. handleOtherMessage then stops the loading states and shows either the list or
 * the empty tips. onRefresh resets pageCurrent to 1, and onLoadMore increments it before
 * requesting.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.MyCourse;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.DateUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import adapter.MyCourseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCourseActivity extends BaseActivity implements XListView.XListViewListener {
    private List<MyCourse> courseList = new ArrayList();
    private XListView  courseListView;
    private MyCourseAdapter courseAdapter;

    private LinearLayout tipsLayout;
    private TextView selectBuyText;
    /**
     * Page number starting at 1 that is sent with each request; page 1 replaces the list and later
     * pages append to it.
     */
    private int pageCurrent=1;
    /**
     * Total from the last response; load-more stays enabled while it exceeds the number of courses
     * loaded.
     */
    private int totalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_my_course_layout);

        bindViews();

        refreshCourses();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();

        // A fixed status bar colour is applied only when setStatusBarDarkTheme returns false.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    private void bindViews() {

        selectBuyText = findViewById(R.id.select_buy_course_tv);
        if ("com.wellera".contains("com.bkquestionbank")) {

            selectBuyText.setTextColor(getResources().getColor(R.color.white));
        }

        tipsLayout = findViewById(R.id.tips_ll);
        courseListView = findViewById(R.id.my_course_rv);
        courseAdapter = new MyCourseAdapter(context);
        courseListView.setAdapter(courseAdapter);
        // Both pull directions start enabled; handleOtherMessage later turns load-more off when no
        // more pages remain.
        courseListView.setPullLoadEnable(true);
        courseListView.setPullRefreshEnable(true);
        courseListView.setXListViewListener(this);

        selectBuyText.setOnClickListener(this::onSelectBuyClick);
    }

    final void onSelectBuyClick(View view) {

        // MainActivity opens with showtag 4 only when the device is connected; otherwise the base
        // class's network error toast is shown.
        if (NetworkUtils.isConnected(context)) {

            //"选课购课"按钮
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("showtag", 4);
            startActivity(intent);

        } else {

            showNetworkErrorToastHere();
        }
    }

    public void refreshCourses() {

        requestCourses(true);
    }

    /**
     * 获取我的课程新版
     */

    public void requestCourses(boolean hasLoading) {

        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("pageCurrent", pageCurrent + "");
        // With 16 per page, a total of 40 courses needs pages 1 to 3.
        params.put("pageSize", String.valueOf(16));
        params.put("market", App.channel);
        // Code 65545 lets handleResponseWithExtra tell this response apart from others; hasLoading
        // is passed through unchanged.
        requestApiCore(App.baseUrl + "/myStudyCenter/findMyCourseList",
          "【我的课程】我的课程新版", params, 65545, hasLoading, true);
    }

    @Override
    protected void handleResponseWithExtra(String response, int requestCode, Object options) throws Exception {

        // Any other request code goes to the superclass.
        if (requestCode != 65545) {

            super.handleResponseWithExtra(response, requestCode, options);
            return;
        }

        JSONObject object = new JSONObject(response);
        int errcode = object.optInt("errcode");
        // Read before errcode is checked, so it is updated even when the request fails.
        totalCount = object.optInt("total");

        // Page 1 is cleared even when errcode is non-zero, so a failed refresh ends with the empty
        // tips.
        if (pageCurrent == 1) {

            courseList.clear();
        }

        if (errcode == 0) {

            JSONArray courseArray = object.optJSONArray("courseList");
            if (courseArray != null && courseArray.length() > 0) {
                int length = courseArray.length();
                for (int i = 0; i < length; i++) {
                    courseList.add(new Gson().fromJson(courseArray.get(i).toString(), MyCourse.class));
                }
            } else if (pageCurrent == 1) {
                // An empty or missing courseList on page 1 leaves the list empty.
                courseList.clear();
            }
        }

        // Posted even when errcode is non-zero. handleMessage stops the loading indicators and
        // shows the empty-state tips when the list is empty.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void handleOtherMessage(Message msg) {

        switch (msg.what) {

            //1--加载 我的课程 列表
            case 1:

                if (courseList.size() > 0) {
                    finishLoading();
                    courseListView.setVisibility(View.VISIBLE);
                    courseAdapter.setData(courseList);
                    // For example, a total of 40 with 32 loaded keeps load-more on, and 40 loaded
                    // turns it off.
                    courseListView.setPullLoadEnable(!(totalCount <= courseList.size()));
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    finishLoading();
                    courseAdapter.setData(courseList);
                    courseListView.setPullLoadEnable(false);
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        LogUtils.d(logTag, "我的课程--下拉刷新开始！");
        pageCurrent = 1;
        requestCourses(true);
    }

    @Override
    public void onLoadMore() {
        LogUtils.d(logTag, "我的课程--上拉加载更多开始！");
        pageCurrent = pageCurrent + 1;
        requestCourses(true);
    }


    /**
     * Stops both the refresh and load-more indicators, then stamps the current time as the refresh
     * time.
     */
    private void finishLoading() {
        courseListView.stopRefresh();
        courseListView.stopLoadMore();
        courseListView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
    }

}
