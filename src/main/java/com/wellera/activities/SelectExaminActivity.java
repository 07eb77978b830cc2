/*
 * Lets the user pick an exam from a server-provided list grouped by category, then records the
 * choice and either returns it to the caller or opens the main screen. Startup requests the
 * categories, fills the list and preselects the exam matching the "examId" extra or App's home
 * course. A click in VIP mode returns the id at once. Otherwise it fetches the exam's courses,
 * stores them in App and MainActivity statics, and handler message 1824 then uploads the course
 * ids before leaving. selectedExam, homeSelectCourse and the intent extras are the state these
 * steps share.
 */
package com.wellera.activities;

import app.adapter.ExamItemCallbacks;
import app.adapter.ExamListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.BuyedCategory;
import com.wellera.bean.ExamByCategory;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ListViewForScrollView;
import com.wellera.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExaminActivity extends BaseActivity implements
        ExamItemCallbacks.ExamItemListener {
    private ListViewForScrollView examListView;
    private RelativeLayout titleLayout;
    private List<ExamByCategory> examList = new ArrayList<>();
    /**
     * Public, so it can be read and set from outside this class; showExams seeds it with the
     * preselected exam, and onItemClick reads its id.
     */
    public ExamByCategory.ExamListBean selectedExam = null;
    private MyScrollView scrollView;
    private ExamListAdapter examAdapter = null;
    /**
     * From the "examId" extra and possibly null; without it, preselection falls back to App's home
     * course. A click on this same exam just finishes.
     */
    private String examId;
    /**
     * From the "isVipPage" extra: when true, a chosen exam is returned with RESULT_OK instead of
     * opening MainActivity.
     */
    private boolean isVipPage = false;
    /**
     * Set in onCoursesLoaded and read by handleOtherMessage and onUploadSucceeded, so both need a
     * successful course load first.
     */
    private HomeSelectCourse homeSelectCourse;
    private int showTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_layout);
        isVipPage = getIntent().getBooleanExtra("isVipPage", false);
        examId = getIntent().getStringExtra("examId");
        showTag = getIntent().getIntExtra("showtag", 1);
        initData();
    }

    private void initData() {
        requestExamCategories();

    }

    /**
     * Preselection scan: in each category, the first exam whose id equals examId (or, without
     * examId, the home course's category id) becomes selectedExam. The break ends only that
     * category's loop, so a match in a later category replaces an earlier one.
     */
    private void showExams(List<ExamByCategory> examList) {
        scrollView = (MyScrollView) findViewById(R.id.myscroll_sv);
        examListView = (ListViewForScrollView) findViewById(R.id.examin_lv);
        titleLayout = (RelativeLayout) findViewById(R.id.tetle_rl);
        for (int i = 0; i < examList.size(); i++) {
            for (int j = 0; j < examList.get(i).getExamList().size(); j++) {
                ExamByCategory.ExamListBean examListBean = examList.get(i)
                        .getExamList().get(j);
                if (!TextUtils.isEmpty(examId)) {
                    if (examId.equals(examListBean.getId())) {
                        selectedExam = examListBean;
                        break;
                    }
                } else {
                    if (App.getInstance().homeCourses != null
                            && examListBean.getId().equals(
                            String.valueOf(App.getInstance().homeCourses.getCategoryId()))) {
                        selectedExam = examListBean;
                        break;
                    }
                }
            }

        }
        examAdapter = new ExamListAdapter(SelectExaminActivity.this, examList);
        examListView.setAdapter(examAdapter);
        scrollView
                .setScrollViewListener((view, x, scrollY, oldx, oldy) -> updateTitleVisibility(scrollY));
    }

    /**
     * The dp→px→dp round trip gives back roughly scrollY. At density 2.0, scrollY 301 gives
     * (int)(602+0.5)=602 px, then (int)(301+0.5)=301. That is above 300, so the title shows; at
     * 300 or less it is hidden.
     */
    private void updateTitleVisibility(final int scrollY) {
        int dpY = pxToDp(SelectExaminActivity.this,
                dpToPx(SelectExaminActivity.this, scrollY));
        if (dpY > 300) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * First request: exams grouped by category for the current session. The loading indicator
     * shown here is hidden in both callbacks.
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
                response -> onCategoriesLoaded(response),
                error -> onCategoriesFailed(error));
    }

    /**
     * Each "industryList" entry is parsed with Gson and appended to examList, which is not cleared
     * first. The list is shown only if at least one category arrived; a non-zero errcode shows a
     * toast, and malformed JSON is only printed.
     */
    private void onCategoriesLoaded(String response) {
        hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("errcode") == 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("industryList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject categoryJson = jsonArray.optJSONObject(i);
                    ExamByCategory result = new Gson().fromJson(
                            categoryJson.toString(), ExamByCategory.class);
                    examList.add(result);
                }
                if (examList.size() > 0) {
                    showExams(examList);
                }
            } else {
                showToastById(R.string.unknown_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onCategoriesFailed(VolleyError error) {
        hideLoading();
        handler.post(() -> showNetworkError());
    }

    private void showNetworkError() {
        showToastById(R.string.network_error);
    }

    /**
     * Second request: the chosen exam's course list, sent with session, uid, a fixed type "1" and
     * the app channel. The lambda captures examId so that onCoursesLoaded can store it.
     */
    private void loadCoursesForExam(String examId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getAccount(SelectExaminActivity.this).getSessionid());
        map.put("examId", examId);
        map.put("uid", App.getAccount(SelectExaminActivity.this).getUid());
        map.put("type", "1");
        map.put("market", App.channel);
        HttpUtils.request(
                SelectExaminActivity.this,
                getClass().getSimpleName(),
                App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                map,
                response -> onCoursesLoaded(examId, response),
                error -> onCoursesFailed(error));
    }

    /**
     * On success the exam becomes app-wide state. App.currentBuyedCategory (created if absent)
     * gets id, courses and title, and App.homeCourses and MainActivity.selectedCourse share the
     * new HomeSelectCourse. The first course, if any, becomes the current course, and message 1824
     * triggers the upload. A non-zero errcode is only logged.
     */
    private void onCoursesLoaded(String examId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("errcode") == 0) {
                homeSelectCourse = new Gson().fromJson(jsonObject.toString(),
                        HomeSelectCourse.class);
                if (homeSelectCourse != null) {
                    if (App.getInstance().currentBuyedCategory == null) {
                        App.getInstance().currentBuyedCategory = new BuyedCategory.ListBean();
                    }
                    App.getInstance().currentBuyedCategory
                            .setCategoryId(examId);
                    App.getInstance().currentBuyedCategory
                            .setCourseList(homeSelectCourse
                                    .getCourseList());
                    App.getInstance().currentBuyedCategory.setTitle(homeSelectCourse.getExamTitle());
                    // examId must be a decimal integer string; otherwise parseInt throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    homeSelectCourse.setCategoryId(Integer.parseInt(examId));
                    MainActivity.selectedCourse = App.getInstance().homeCourses = homeSelectCourse;
                    if(homeSelectCourse.getCourseList().size()>0) {
                        MainActivity.currentCourse = App.getInstance().currentCourse = homeSelectCourse.getCourseList().get(0);
                    }
                    App.isFirstRun = true;
                    handler.sendEmptyMessage(1824);
                }
            } else {
                LogUtils.log("VolleyHttpUtil", jsonObject.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onCoursesFailed(VolleyError error) {
        showNetworkErrorToast(context);
    }

    /**
     * Third request: sends the exam id as categoryId and HomeSelectCourse's course-id string as
     * the user's interest courses.
     */
    public void uploadInterestCourses(String examId, String courseIds) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("categoryId", examId);
        map.put("courseIdList", courseIds);
        HttpUtils.request(
                context,
                context.getClass().getSimpleName(),
                App.baseUrl + "/exam/addUserInterestCourse",
                "【首页】第三步_上传用户感兴趣考试课程",
                map,
                response -> onUploadSucceeded(response),
                error -> onUploadFailed(error));
    }

    /**
     * Only errcode 0 acts, and this screen finishes in both branches. VIP mode returns the
     * category id as a string result; otherwise MainActivity opens with tag 2, showtag and the
     * HomeSelectCourse. Other codes do nothing.
     */
    private void onUploadSucceeded(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("errcode") == 0) {
                if (isVipPage) {
                    Intent intent = new Intent();
                    intent.putExtra("examId", homeSelectCourse.getCategoryId() + "");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("tag", 2);
                    intent.putExtra("showtag", showTag);
                    intent.putExtra("homeSelectCourse", homeSelectCourse);
                    startActivity(intent);
                    finish();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUploadFailed(VolleyError error) {
        showNetworkErrorToast(context);
    }

    @Override
    public void onItemLongClick(View v) {
    }

    /**
     * Reads selectedExam rather than the clicked view, so selectedExam must already hold the
     * tapped exam when this runs.
     */
    @Override
    public void onItemClick(View v) {
        if (isVipPage) {
            Intent intent = new Intent();
            intent.putExtra("examId", selectedExam.getId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Outside VIP mode, the choice is first saved as "categoryId" in private preferences.
            PrefsHelper prefsHelper = new PrefsHelper(context, null, Context.MODE_PRIVATE);
            PrefsHelper.PrefsEditor prefsEditor = prefsHelper.edit();
            prefsEditor.putString("categoryId", selectedExam.getId());
            prefsEditor.apply();

            // Re-picking the exam given in examId skips both requests and just finishes, setting
            // App.isFirstRun as a full change would.
            if (!TextUtils.isEmpty(examId) && examId.equals(selectedExam.getId())) {
                App.isFirstRun = true;
                finish();
            } else {
                loadCoursesForExam(selectedExam.getId());
            }
        }
    }

    /**
     * super runs first so that base-class messages are still handled; code 1824 is the one sent by
     * onCoursesLoaded.
     */
    @Override
    protected void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 1824:
                uploadInterestCourses(homeSelectCourse.getCategoryId() + "", homeSelectCourse.getCourseIds());
        }
    }

    // 将dp转换为与之相等的px
    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest integer: 10 dp at
        // density 2.75 is 27.5+0.5, giving 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 将px值转换为dp值
    public static int pxToDp(Context context, float pxValue) {
        // Same rounding in reverse: 28 px at density 2.75 is 10.18+0.5, giving 10 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Dark status-bar icons are tried first; the translucent color is applied only when that call
     * returns false.
     */
    @Override
    public void setStatusBar() {
        super.setStatusBar();

        // 1426063360 即 0x55000000,半透明黑色
        if (!PermissionUtils.setStatusBarDarkTheme(SelectExaminActivity.this, true))
            PermissionUtils.setStatusBarColor(SelectExaminActivity.this,
                    1426063360);
    }
}
