/*
 * Question-bank page for one course: practice statistics, a horizontal module carousel and a list
 * of special-practice chapters. onCreate settles examId and courseId from the intent or the global
 * App state, binds views and listeners, then loadCourseInfo resolves the course title and fires
 * the module and unit-list requests. Responses arrive in onJsonResponse, keyed by the request code
 * passed to requestApiWithCode. The unit list chains a per-unit analysis request, and view updates
 * go through handler messages handled in handleOtherMessage. Picking another course in
 * ChooseStudySubjectActivity returns through onActivityResult, which updates courseId and reruns
 * loadCourseInfo.
 */
package com.wellera.activities;

import app.adapter.CourseBankAdapter;
import app.adapter.CourseIconAdapter;
import app.adapter.SpecialPracticeAdapter;

import com.wellera.settings.AppSettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.CommodityData;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.JumpParam;
import com.wellera.bean.MyCourseNewModel;
import com.wellera.bean.QuesBankSpecialPractice;
import com.wellera.bean.SelectServices;
import com.wellera.utils.PageJumper;
import com.wellera.utils.LogUtils;
import com.wellera.utils.ChapterPracticeLauncher;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.CourseNavigator;
import com.wellera.view.MyListView;
import com.wellera.view.GridSpacingDecoration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库课程页面
 */
public class QuestionBankCourseActivity extends BaseActivity implements CourseIconAdapter.OnCourseClickListener {

    private TextView subShortName;//课程名称
    private TextView cumulativeAnswerText;//累计做题数
    private TextView correctRateText;//正确率
    private TextView accumulatedDaysText;//累计刷天数
    private RecyclerView moduleRecyclerView;//模块
    private MyListView specialPracticeList;//专项练习列表
    private RelativeLayout switchExamLayout;
    private CourseBankAdapter moduleAdapter;
    private SpecialPracticeAdapter practiceAdapter;
    private ArrayList<QuesBankSpecialPractice> practiceList = new ArrayList<>();

    private String examId;
    private HomeSelectCourse courseInfo;//课程列表信息
    private HomeSelectCourse.CourseListBean selectedCourse;//所选中课程信息
    /**
     * Set once a course has been chosen through onActivityResult; onBackPressed then opens
     * MainActivity instead of just finishing.
     */
    private boolean fromSelectCourse = false;
    /**
     * Per-user preferences, read in onActivityResult for the "default_course" JSON when no course
     * was returned.
     */
    private PrefsHelper userPreferences;
    private String courseId;
    private String courseTitle;
    private String practiceCount;//累计做题数
    private String accuracy;//正确率
    private String studyDays;//累计刷天数

    private GridSpacingDecoration gridSpacingDecoration;
    private Boolean fromVipCenter;
    /**
     * Filled by the 0x201 response and handed to moduleAdapter when message 0x201 is handled.
     */
    private List<MyCourseNewModel> moduleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionbank_course);
        // The preferences file name embeds the uid, so each account keeps its own default course.
        userPreferences = new PrefsHelper(context, "user_" + App.getAccount(this).getUid(), Context.MODE_PRIVATE);
        if (getIntent() != null) {
            // When true, the exam switcher is disabled and hidden in bindViews.
            fromVipCenter = getIntent().getBooleanExtra("vipCenterPage", false);
            examId = getIntent().getStringExtra("categoryId");//考试id
            courseId = getIntent().getStringExtra("courseId");//课程id
        }
        //未传入考试id或课程id时，使用全局中的值
        if (App.getInstance().homeCourses != null) {
            courseInfo = App.getInstance().homeCourses;
        }
        if (App.getInstance().currentCourse != null) {
            selectedCourse = App.getInstance().currentCourse;//所选中课程信息
        }
        if (TextUtils.isEmpty(examId)) {
            // Example: with no categoryId extra and a global category of 12, examId becomes "12",
            // and loadCourseInfo then skips the network fetch.
            examId = courseInfo.getCategoryId() + "";
        }
        if (TextUtils.isEmpty(courseId)) {
            // Falls back to the globally selected course when the intent carries no courseId.
            courseId = selectedCourse.getId();
        }
        // bindViews creates practiceAdapter, which bindListeners uses. loadCourseInfo runs last
        // because it writes to the views.
        bindViews();
        bindListeners();
        loadCourseInfo();
    }

    private void bindViews() {
        subShortName = (TextView) findViewById(R.id.sub_shortname);
        cumulativeAnswerText = (TextView) findViewById(R.id.cumulative_answer_tv);
        correctRateText = (TextView) findViewById(R.id.correct_rate_tv);
        accumulatedDaysText = (TextView) findViewById(R.id.accumulated_days_tv);
        moduleRecyclerView = (RecyclerView) findViewById(R.id.quesbank_module_rv);
        specialPracticeList = (MyListView) findViewById(R.id.special_practice_rv);
        switchExamLayout = findViewById(R.id.switch_exam_rl);
        moduleRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        moduleAdapter = new CourseBankAdapter();
        gridSpacingDecoration = new GridSpacingDecoration(this, moduleAdapter);
        // The spacing decoration is added only when the RecyclerView has none, or when the
        // decoration at index 0 is null, so repeated calls don't stack spacing.
        if (moduleRecyclerView.getItemDecorationCount() > 0) {
            if (moduleRecyclerView.getItemDecorationAt(0) == null)
            {
                moduleRecyclerView.addItemDecoration(gridSpacingDecoration);
            }
        } else {
            moduleRecyclerView.addItemDecoration(gridSpacingDecoration);
        }

        // Snaps the horizontal module list so that scrolling settles on whole items.
        new PagerSnapHelper().attachToRecyclerView(moduleRecyclerView);
        practiceAdapter = new SpecialPracticeAdapter();
        specialPracticeList.setAdapter(practiceAdapter);
        if (fromVipCenter) {
            switchExamLayout.setOnClickListener(null);
            findViewById(R.id.switch_exam).setVisibility(View.GONE);
        } else {
            switchExamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuestionBankCourseActivity.this, ChooseStudySubjectActivity.class);
                    intent.putExtra("examId", examId);
                    intent.putExtra("courseListBean", selectedCourse);
                    intent.putExtra("whereComeFrom", "QuestionBankCourseActivity");
                    // Request code 257 equals the 0x101 case handled in onActivityResult.
                    startActivityForResult(intent, 257);
                }
            });
        }
    }

    private void bindListeners() {
        findViewById(R.id.gobcak_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionBankCourseActivity.this.onBackPressed();
            }
        });
        practiceAdapter.setOnItemClickListener(new SpecialPracticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes practiceList, the same list given to practiceAdapter when
                // message 0x15 is handled.
                QuestionBankCourseActivity.this.onPracticeClicked(position);
            }
        });
    }

    /**
     * 做题模块的点击监听
     */
    @Override
    public void onCourseClick(View view, int position, MyCourseNewModel course) {
        // A push entry with isUrl other than "-1" is routed through PageJumper using the push's
        // string form. Otherwise the module value is parsed as an integer and opened through
        // CourseNavigator, so it must be numeric text.
        if (course.getPush() != null && !"-1".equals(course.getPush().getIsUrl())) {//其它页面的跳转
            if (course.getPush() != null)
                PageJumper.getInstance().jump(context, new JumpParam().setGtPush(course.getPush().toString()));
        } else {//模块点击按钮的跳转
            CourseNavigator courseNavigator = new CourseNavigator(Integer.parseInt(course.getModule()), course.getTitle(), this);
            courseNavigator.setCourseId(course.getCourseId());
            courseNavigator.openTarget();
        }


    }

    //根据课程id、考试id进行相关数据请求
    private void loadCourseInfo() {
        if (!TextUtils.isEmpty(examId)) {
            // An exam differing from the cached courseInfo needs its course list fetched.
            // Otherwise the cached list is searched for courseId to set selectedCourse and the
            // title: the short title, or the full title when the short one is empty.
            if (!examId.equals(courseInfo.getCategoryId() + "")) {
                loadCourseByExam(examId);
            } else {
                // The loop does not break, so if several entries share the id the last one wins.
                // If none match, courseTitle keeps its previous value.
                for (int i = 0; i < courseInfo.getCourseList().size(); i++) {
                    if (!TextUtils.isEmpty(courseId) && courseId.equals(courseInfo.getCourseList().get(i).getId())) {
                        selectedCourse = courseInfo.getCourseList().get(i);
                        courseId = selectedCourse.getId();
                        courseTitle = TextUtils.isEmpty(selectedCourse.getShortTitle()) ? selectedCourse.getTitle() : selectedCourse.getShortTitle();
                    }
                }
            }
        }
        // loadCourseByExam returns asynchronously, so this title and the two requests below use
        // the values from before its response, which sets the title again.
        subShortName.setText(courseTitle);
        loadModules();
        loadUnitList();
    }

    //点击专项练习
    public void onPracticeClicked(int position) {
        QuesBankSpecialPractice practice = practiceList.get(position);
        // The launcher gets this page's courseId, the subject from AppSettings' selected course
        // and the tapped entry's unit id.
        ChapterPracticeLauncher launcher = new ChapterPracticeLauncher(this, 31, "专项练习", courseId);
        launcher.setSubjectId(AppSettings.getInstance().getSelectedCourse(this));
        launcher.setUnitId(practice.getUnitid());
        launcher.start(practice.getUnitid());
    }

    /**
     * 根据考试ID，获取考试下的课程列表
     */
    private void loadCourseByExam(final String examId) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channel);
        HttpUtils.request(context, logTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表",
                params, response -> {
                    hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("errcode") == 0) {
                            courseInfo = new Gson().fromJson(jsonObject.toString(), HomeSelectCourse.class);
                            // The requested exam id is stored in the new courseInfo, so a later
                            // loadCourseInfo with the same examId takes the cached branch instead
                            // of fetching again.
                            courseInfo.setCategoryId(Integer.parseInt(examId));
                            if (courseInfo != null && courseInfo.getCourseList() != null && courseInfo.getCourseList().size() > 0) {
                                for (int i = 0; i < courseInfo.getCourseList().size(); i++) {
                                    // Same lookup as in loadCourseInfo, run against the freshly
                                    // fetched list.
                                    if (courseId.equals(courseInfo.getCourseList().get(i).getId())) {
                                        selectedCourse = courseInfo.getCourseList().get(i);
                                        courseId = selectedCourse.getId();
                                        courseTitle = TextUtils.isEmpty(selectedCourse.getShortTitle()) ? selectedCourse.getTitle() : selectedCourse.getShortTitle();
                                    }
                                }
                            }
                            // Sets the title again now that the course is resolved; the earlier
                            // setText used the value from before this response.
                            subShortName.setText(courseTitle);
                        } else {
                            // A non-zero errcode is only logged; courseInfo and the title stay as
                            // they were.
                            LogUtils.logError("VolleyHttpUtil", jsonObject.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> onCourseError(error));
    }

    private void onCourseError(VolleyError error) {
        showNetworkErrorToast(context);
    }

    /**
     * 获取题库模块列表
     */
    private void loadModules() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("courseId", courseId);
        params.put("categoryId", examId);
        params.put("type", "1");
        // 0x201 is the code onJsonResponse switches on to read the statistics and modules from
        // this response.
        requestApiWithCode(App.baseUrl + "/index/getModuleList", "【首页】获取模块", params, 0x201);
    }

    //获取课程下章考点列表
    public void loadUnitList() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "1");
        params.put("isPageing", "0");//不分页
        params.put("version", "1");
        // The response is handled under code 0x15 and leads to the analysis request in
        // loadUnitAnalysis.
        requestApiWithCode(App.baseUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", params, 0x15);
    }

    //获取用户章答题情况
    private void loadUnitAnalysis(String unitIds) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("unitids", unitIds);
        showLoadingDefault(false);
        // unitIds is the comma-joined list built in the 0x15 case.
        requestApiWithCode(App.baseUrl + "/study/getUserUnitShuatiAnalysis", "【考试与课程】获取用户章答题情况", params, 0x1001);
    }

    /**
     * These two overrides only delegate to BaseActivity.
     */
    @Override
    protected void onNetworkError(int code) {
        super.onNetworkError(code);
    }

    @Override
    protected void onErrorHandled(int code) {
        super.onErrorHandled(code);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int code) {
        super.onJsonResponse(jsonObject, code);
        switch (code) {
            // Rebuilds practiceList from "unitlist", skipping entries whose unitid is "17936", and
            // collects the kept ids comma-joined. Example: units "101" and "102" give "101,102",
            // which is sent to loadUnitAnalysis.
            case 0x15://查询课程下的章考点列表
                try {
                    JSONArray jsonArray = jsonObject.optJSONArray("unitlist");
                    QuesBankSpecialPractice exaSubjectPointEntity = new QuesBankSpecialPractice();
                    if (practiceList != null) {
                        practiceList.clear();
                    }
                    String unitIds = "";
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            exaSubjectPointEntity = new Gson().fromJson(jsonArray.get(i).toString(), QuesBankSpecialPractice.class);
                            if (!"17936".equals(exaSubjectPointEntity.getUnitid())) {
                                practiceList.add(exaSubjectPointEntity);
                                if (unitIds.isEmpty()) {
                                    unitIds = exaSubjectPointEntity.getUnitid();
                                } else {
                                    unitIds += "," + exaSubjectPointEntity.getUnitid();
                                }
                            }
                        }
                    }
                    //获取用户章答题情况
                    if (!TextUtils.isEmpty(unitIds)) {
                        loadUnitAnalysis(unitIds);
                    }
                    // Always sent, but handleOtherMessage updates the adapter only when
                    // practiceList is non-empty.
                    handler.sendEmptyMessage(0x15);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x201:
                // Kept as strings and written to the text views only when message 0x201 is
                // handled.
                practiceCount = jsonObject.optString("shuatiCount");
                accuracy = jsonObject.optString("accury");
                studyDays = jsonObject.optString("studyDay");
                JSONArray jsonArray = jsonObject.optJSONArray("moduleList");
                if (moduleList != null) {
                    moduleList.clear();
                }
                // Each entry is parsed on its own inside try/catch, so a malformed entry is
                // skipped without losing the rest.
                for (int i = 0; i < jsonArray.length(); i++) {
                    MyCourseNewModel course = null;
                    try {
                        course = new Gson().fromJson(jsonArray.get(i).toString(), MyCourseNewModel.class);
                        if(course != null){
                            moduleList.add(course);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With no modules, an error dialog is shown and the statistics are not displayed.
                if (moduleList.size() > 0) {
                    handler.sendEmptyMessage(0x201);
                } else {
                    showErrorDialog("暂无模块~");
                }
                break;
            case 0x13://获取服务信息后进入确认订单页面
                // Builds a CommodityData from the first service in "list", plus this page's
                // courseId and the returned course name. It passes both to
                // ConfirmationOrdersActivity; nothing happens when the list is missing or empty.
                if (jsonObject.optInt("errcode") == 0) {
                    String courseName = jsonObject.optString("courseName");
                    if (jsonObject.has("list")) {
                        JSONArray serviceArray = jsonObject.optJSONArray("list");
                        if (serviceArray != null && serviceArray.length() > 0) {
                            Intent intent = new Intent(this, ConfirmationOrdersActivity.class);
                            SelectServices.ListBean bean = new Gson().fromJson(serviceArray.optString(0), SelectServices.ListBean.class);
                            CommodityData commodityData = new CommodityData();
                            commodityData.setCourseid(courseId);
                            commodityData.setPrice(bean.getPrice());
                            commodityData.setCoursename("".equals(courseName) ? "" : courseName);
                            commodityData.setId(bean.getMemberSystemid());
                            commodityData.setCostprice(bean.getCostPrice());
                            commodityData.setValidity(bean.getEndtime());
                            commodityData.setTitle(bean.getTitle());
                            commodityData.setCover(bean.getCoverUrl());
                            intent.putExtra("fromid", 1);
                            intent.putExtra("commodityData", commodityData);
                            intent.putExtra("services", bean);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        // These messages carry the view updates prepared in onJsonResponse.
        switch (msg.what) {
            case 0x15:
                if (practiceList != null && practiceList.size() > 0) {
                    practiceAdapter.setPractices(practiceList);
                    practiceAdapter.notifyDataSetChanged();
                }
                break;
            case 0x201:
                cumulativeAnswerText.setText(practiceCount);//累计做题数
                correctRateText.setText(accuracy);//正确率
                accumulatedDaysText.setText(studyDays);//累计刷天数
                // The adapter is given the modules and this class's simple name, then reattached
                // to the RecyclerView each time.
                moduleAdapter.setCourses(moduleList, this.getClass().getSimpleName());
                moduleRecyclerView.setAdapter(moduleAdapter);
                moduleAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 回调根据是否改变考试科目更新页面数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and only for code 0x101 (257), the code used when opening
        // ChooseStudySubjectActivity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x101://请求码
                    if (data.getSerializableExtra("courseListBean") != null) {
                        fromSelectCourse = true;
                        selectedCourse = (HomeSelectCourse.CourseListBean) data.getSerializableExtra("courseListBean");
                    }
                    if (selectedCourse == null) {
                        // Without a returned course, the stored "default_course" JSON from this
                        // user's preferences is used.
                        selectedCourse = new Gson().fromJson(userPreferences.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
                    }
                    courseTitle = TextUtils.isEmpty(selectedCourse.getShortTitle()) ? selectedCourse.getTitle() : selectedCourse.getShortTitle();
                    courseId = selectedCourse.getId();
                    // Reloads title, modules and units for the new courseId; examId is unchanged.
                    loadCourseInfo();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After a course switch, MainActivity is started with showtag 1 and the current
        // courseInfo, but only while MainActivity.subjectFragment is non-null. Otherwise finish is
        // called.
        if (fromSelectCourse) {
            if (MainActivity.subjectFragment != null)
                startActivity(new Intent(this, MainActivity.class).putExtra("showtag", 1).putExtra("homeSelectCourse", courseInfo));
        } else {
            finish();
        }
    }

    /**
     * onResume and onDestroy only delegate to BaseActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Same status-bar handling as the other activities: a fixed colour value is used when the
        // dark theme cannot be applied.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
