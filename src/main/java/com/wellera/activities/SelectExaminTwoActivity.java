/*
 * Shows server-provided exam categories and opens the main screen for the exam the user taps.
 * Startup reads which optional go-back button and tips dialog to show, requests the categories,
 * then fills the list and marks the exam matching App's home course as selectedExam. Each tap
 * starts MainActivity with the exam id, the "isClass" value and a show-unit flag. This screen is
 * not finished, so it stays beneath the new one.
 */
package com.wellera.activities;

import app.adapter.CategoryNameAdapter;
import app.adapter.ExamTwoItemCallbacks;
import app.adapter.ExamTwoListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import dialog.ActionDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.ExamByCategory;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.ListViewForScrollView;
import com.wellera.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExaminTwoActivity extends BaseActivity implements
        ExamTwoItemCallbacks.ExamTwoItemListener {
    private ListViewForScrollView examListView;
    private List<ExamByCategory> examList = new ArrayList<>();
    public ExamByCategory.ExamListBean selectedExam = null;
    private MyScrollView scrollView;
    private ExamTwoListAdapter examAdapter = null;
    /**
     * Copied unchanged from the "isClass" extra (default 0) into every MainActivity launch.
     */
    private int isClass;
    private boolean showGoBack = false;
    private ImageView goBackView;
    private boolean showTips = false;
    private String[] exams = {"幼儿教师资格考试", "小学教师资格考试", "中学教师资格考试"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_two_layout);
        isClass = getIntent().getIntExtra("isClass", 0);
        showGoBack = getIntent().getBooleanExtra("isShowGoBack", false);
        // Decides whether showExams ends by opening the tips dialog.
        showTips = getIntent().getBooleanExtra("isShowTips", false);
        initData();
    }

    private void initData() {
        // The request is asynchronous, so the go-back view below is set up before any response
        // arrives.
        requestExamCategories();
        goBackView = (ImageView) findViewById(R.id.gobcak_iv);
        if (showGoBack)
            goBackView.setVisibility(View.VISIBLE);
    }

    /**
     * This scan has no break, so every matching exam is assigned in turn and the last one wins.
     * Without a home course nothing is preselected and selectedExam stays null.
     */
    private void showExams(List<ExamByCategory> examList) {
        scrollView = (MyScrollView) findViewById(R.id.myscroll_sv);
        examListView = (ListViewForScrollView) findViewById(R.id.examin_lv);
        int index = -1;
        if (examList != null && examList.size() > 0) {
            for (int i = 0; i < examList.size(); i++) {
                for (int j = 0; j < examList.get(i).getExamList().size(); j++) {
                    if (App.getInstance().homeCourses != null
                            && examList.get(i).getExamList().get(j).getId()
                            .equals(String.valueOf(App.getInstance().homeCourses.getCategoryId()))) {
                        selectedExam = examList.get(i).getExamList().get(j);
                    }
                }
            }
            // Only a non-empty list gets this adapter.
            examAdapter = new ExamTwoListAdapter(SelectExaminTwoActivity.this, examList);
            examListView.setAdapter(examAdapter);
        } else {
            if ("".contains(",")) {
                CategoryNameAdapter adapter = new CategoryNameAdapter(SelectExaminTwoActivity.this, exams);
                examListView.setAdapter(adapter);
                String[] catetorys = "".split(",");
                if (App.getInstance().homeCourses != null && App.getInstance().homeCourses.getCategoryId() > 0) {
                    for (int i = 0; i < catetorys.length; i++) {
                        if (catetorys[i].equals(App.getInstance().homeCourses.getCategoryId() + "")) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index > -1 && index < catetorys.length) {
                    adapter.setSelectedPosition(index);
                }
                examListView.setOnItemClickListener((parent, view, position, id) -> {
                    adapter.setSelectedPosition(position);
                    openExamMain(catetorys[position], 1);
                });
            }
        }
        scrollView
                .setScrollViewListener((view, x, scrollY, oldx, oldy) -> {
                    pxToDp(
                            SelectExaminTwoActivity.this,
                            dpToPx(SelectExaminTwoActivity.this, scrollY));
                });
        // The dialog can appear only after the category response has been processed, since
        // showExams is called from its success path.
        if (showTips)
            showTipsDialog();
    }
    /**
     * Passes the id under "examinid", plus isClass and showUnit under "isShowUnit"; this activity
     * keeps running underneath.
     */
    private void openExamMain(String examinId, int showUnit){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("examinid", examinId);
        intent.putExtra("isClass", isClass);
        intent.putExtra("isShowUnit", showUnit);
        context.startActivity(intent);
    }
    /**
     * The select_em view inside the inflated layout is the only control wired here, and tapping it
     * just dismisses the dialog.
     */
    private void showTipsDialog() {
        View tipsView = View.inflate(context, R.layout.dialog_select_examin, null);
        final ActionDialog dialog = new ActionDialog(context, 0, 0, tipsView,
                R.style.MyDialogStyle);
        dialog.show();
        View click = dialog.findViewById(R.id.select_em);
        click.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Same first request as the exam selector, handled inline. Each "industryList" entry becomes
     * an ExamByCategory appended to examList, and showExams runs even when the array is empty.
     */
    public void requestExamCategories() {
        HashMap<String, String> map = new HashMap<>(16);
        map.put("sessionid", App.getAccount(context).getSessionid());
        showLoadingDefault(false);
        HttpUtils.request(
                context,
                logTag,
                App.baseUrl + "/exam/findExamByCategory",
                "【首页】第一步_分类别输出考试",
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("errcode") == 0) {
                                JSONArray jsonArray = jsonObject
                                        .optJSONArray("industryList");
                                ExamByCategory result = new ExamByCategory();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject categoryJson = jsonArray
                                            .optJSONObject(i);
                                    result = new Gson().fromJson(
                                            categoryJson.toString(),
                                            ExamByCategory.class);
                                    examList.add(result);
                                }
                                showExams(examList);
                            } else {
                                // A non-zero errcode, a JSON parse failure and a transport error
                                // all end in the same network-error toast.
                                showToastById(R.string.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToastById(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showToastById(R.string.network_error);
                    }
                }
        );
    }

    // 将dp转换为与之相等的px
    public static int dpToPx(Context context, float dpValue) {
        // Rounds to nearest by adding 0.5: 10 dp at density 3.0 is 30 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 将px值转换为dp值
    public static int pxToDp(Context context, float pxValue) {
        // Inverse conversion with the same rounding: 31 px at density 3.0 is 10.33+0.5, giving 10
        // dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();

        // 1426063360 即 0x55000000,半透明黑色
        if (!PermissionUtils.setStatusBarDarkTheme(SelectExaminTwoActivity.this, true))
            PermissionUtils.setStatusBarColor(SelectExaminTwoActivity.this,
                    1426063360);
    }

    @Override
    public void onItemLongClick(View v) {
    }

    /**
     * Uses selectedExam rather than the tapped view, so it must already hold the tapped exam;
     * showUnit comes from the adapter's callback.
     */
    @Override
    public void onItemClick(View v, int showUnit) {
        openExamMain(selectedExam.getId(), showUnit);
    }
}
