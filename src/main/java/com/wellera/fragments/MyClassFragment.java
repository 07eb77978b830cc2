/*
 * Shows the class page for the selected exam: one tab per course, study statistics, a grid of
 * study-center entries and a short live list, with some entries gated by the user's course state.
 * onCreateView reads the selected exam and course from the App singleton, builds the views, then
 * requests the exam's course list (which rebuilds the tabs) and the user's course state; onResume
 * then loads or re-shows the class page data. Class-page responses are parsed into courseData and
 * posted to uiHandler as message 784, which binds the grid, statistics and countdown and may
 * request the live list. Requests sent through sendRequest come back by id to onResponse: 785 for
 * the live list, 38184 for the course state, 38194 for quick relearn. courseState and statusType,
 * filled from the state response, decide which dialog a gated grid item opens.
 */
package com.wellera.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.AcademicAnalysisActivity;
import com.wellera.activities.BJYFreeTrialActivity;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.DailyPracticeAct;
import com.wellera.activities.LiveLearningActivity;
import com.wellera.activities.LiveOrVideoCountActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.MyVIPCourseActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.activities.SignInActivity;
import com.wellera.activities.StudyHistoryActivity;
import com.wellera.activities.SubmitRestudyInfoActivity;
import com.wellera.activities.TestBaseManagementActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.activities.VideoLearningActivity;
import com.wellera.bean.CourseData;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LiveListData;
import com.wellera.utils.LiveCourseLauncher;
import com.wellera.utils.LogUtil;
import com.wellera.utils.PreferenceHelper;
import com.wellera.utils.AnalyticsSwitch;
import com.wellera.utils.ApiRequest;
import com.wellera.view.MyListView;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import adapters.StudyCenterAdapter;
import adapters.LiveListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc: 班级
 */
public class MyClassFragment extends BaseFragmentNew implements View.OnClickListener {


    /**
     * Cast from getActivity(), so this fragment only works when hosted by MainActivity; it is the
     * context for most intents started here.
     */
    private MainActivity mainActivity;

    /**
     * Time of the last abnormal-state message; parseCourseState uses it to show that message at
     * most once per 2000 ms.
     */
    private long lastAbnormalToastTime = 0;


    /**
     * Shows the exam title; tapping it opens exam selection, and it is the one click that onClick
     * never redirects to the agreement page.
     */
    public TextView switchExamTv;

    private View rootView;

    /**
     * Wraps the course tabs; updateTabs makes it INVISIBLE rather than GONE when there are no
     * courses, so its space stays reserved.
     */
    private LinearLayout tabLayoutContainer;

    private TabLayout tabLayout;
    private LinearLayout dataLayout;
    private RelativeLayout networkLayout;
    private TextView noNetworkRefresh;
    private VpSwipeRefreshLayout swipeRefresh;

    /**
     * 我的课程
     */
    private LinearLayout classLayout;

    /**
     * 打电话
     */
    private ImageView callPhoneIcon;

    /**
     * 已刷题目
     */
    private LinearLayout questionsLayout;

    /**
     * 直播时间
     */
    private LinearLayout liveTimesLayout;

    /**
     * 视频时间
     */
    private LinearLayout videoTimesLayout;
    private TextView liveTimeText;
    private TextView vodTimeText;
    private TextView questionCountText;
    /**
     * 距离考试
     */
    private TextView remainingDaysText;

    /**
     * Grid of study-center entries, four per row, filled by studyCenterAdapter once class data
     * arrives.
     */
    private RecyclerView studyCenterRecycler;

    /**
     * 直播列表
     */
    private MyListView liveListView;


    /**
     * 直播列表 空布局
     */
    private RelativeLayout liveEmptyLayout;


    /**
     * 默认选择到状态 其实没什么影响  选好了 这个值也就变化了
     */
    private static int selectedCourseIndex = 0;

    /**
     * Exam category id kept as a string; it is also sent as examId when loading courses and when
     * opening exam selection.
     */
    private String categoryId;
    /**
     * Id of the course whose data is shown; tab selection changes it, and every request and intent
     * below reads it.
     */
    private String courseId;

    /**
     * Courses of the current exam in tab order, so a tab position indexes directly into this list.
     */
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();

    /**
     * Preferences store named after the user's uid, so each user gets a separate file.
     */
    private PreferenceHelper userCache;

    /**
     * Course of the current tab; set by updateTabs and onTabSelected and read for the free-trial
     * title.
     */
    private HomeSelectCourse.CourseListBean selectedCourse;

    private String restudyId;//重修id
    /**
     * Relearn marker from the state response; the expired-course dialog branches on whether it is
     * empty and whether it equals "1".
     */
    private String cxMark;
    private String cxState;
    private String examTitle;

    private LiveListData liveListData;
    private LiveListAdapter liveListAdapter;

    private String courseState;//课程状态  0、3未选;1未签署协议;4已过期需重学;5在冻结期内;2可以正常学习
    private boolean signedAgreement = false;//设置协议标识
    private CourseData courseData;
    /**
     * Last status dialog shown; kept so onResume can close it when the user comes back from the
     * page its confirm button opened.
     */
    private Dialog currentDialog;


    //跳转类型 0：去选课  1：申请重学  2：申请解冻  3：立即签署
    private int statusType = 0;

    /**
     * Created once and reused across reloads; each message 784 attaches it to the grid and
     * replaces its data.
     */
    private StudyCenterAdapter studyCenterAdapter = new StudyCenterAdapter();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_myclass_fragment_layout, null);
        mainActivity = (MainActivity) getActivity();
        userCache = new PreferenceHelper(mainActivity, "user_" + App.getUser(mainActivity).getUid(), Context.MODE_PRIVATE);
        // Appending an empty string turns the category id into a string whatever its declared
        // type.
        categoryId = App.getInstance().selectedExam.getCategoryId() + "";
        courseId = App.getInstance().selectedCourse.getId(true);
        initViews();
        bindListeners();
        // loadData does not fetch the class page; onResume, which runs after the view is created,
        // makes that request.
        loadData();

        // The analytics event is sent only when the analytics switch is on.
        if(AnalyticsSwitch.isEnabled()){
            GrowingIO.getInstance().track("myClass_open");
        }

        return rootView;
    }

    private void loadData() {

        // The title cached with the selected exam is used until the course-list response replaces
        // it; the cached course list is likewise cleared and refilled by that response.
        examTitle = App.getInstance().selectedExam.getExamTitle();
        courseList.addAll(App.getInstance().selectedExam.getCourseList());
        loadCoursesByExam(categoryId);
        // The state request opens the loading dialog; the course-list success callback also
        // dismisses it, so whichever response comes first closes it.
        checkUserPower(courseId, categoryId);
    }

    private void bindListeners() {

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Runs when a different tab becomes selected; the position indexes courseList
                // because updateTabs adds tabs in list order.
                selectedCourseIndex = tab.getPosition();
                // Writes the chosen course into both global holders, so other screens and the grid
                // clicks below read the new course.
                MainActivity.currentCourse = App.getInstance().selectedCourse = courseList.get(selectedCourseIndex);
                courseId = App.getInstance().selectedCourse.getId(true);
                selectedCourse = App.getInstance().selectedCourse;
                // Both the page data and the user's state are requested for the new course, so the
                // status dialogs follow the new course once 38184 returns.
                loadClassPage(courseId, categoryId);//切换科目 加载对应数据
                checkUserPower(courseId, categoryId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The second argument is a drawable resource id that identifies the grid entry by its
        // icon, not a list position.
        studyCenterAdapter.setOnItemClickListener((view, position, tag) -> {

            // The icons listed first open their pages whatever the course state is; only the
            // default branch consults courseState.
            switch (position) {
                case R.mipmap.bkkt_answer_all_questions:
                    // Reopens MainActivity with the extra showtag set to 8 instead of starting a
                    // separate screen.
                    Intent intent = new Intent(context, com.wellera.activities.MainActivity.class);
                    intent.putExtra("showtag", 8);
                    startActivity(intent);
                    return;
                case R.mipmap.bkkt_free_trial:
                    Intent trialIntent = new Intent(mainActivity, BJYFreeTrialActivity.class);
                    trialIntent.putExtra("shortTitle", selectedCourse.getShortTitle());
                    trialIntent.putExtra("categoryId", categoryId);
                    trialIntent.putExtra("courseId", courseId);
                    startActivity(trialIntent);
                    return;
                case R.mipmap.bkkt_live_course:
                    Intent liveIntent = new Intent(mainActivity, LiveLearningActivity.class);
                    liveIntent.putExtra("categoryId", categoryId);
                    liveIntent.putExtra("courseId", courseId);
                    startActivity(liveIntent);
                    return;
                case R.mipmap.bkkt_practice_daily:
                    Intent dailyPracticeIntent = new Intent(mainActivity, DailyPracticeAct.class);
                    dailyPracticeIntent.putExtra("courseId", courseId);
                    startActivity(dailyPracticeIntent);
                    return;
                case R.mipmap.bkkt_question_bank_exercise:
                    Intent questionBankIntent = new Intent(mainActivity, TestBaseManagementActivity.class);
                    questionBankIntent.putExtra("courseId", courseId);
                    questionBankIntent.putExtra("courseName", App.getInstance().selectedCourse.getTitle());
                    startActivity(questionBankIntent);
                    return;
                case R.mipmap.bkkt_study_analysis:
                    Intent analysisIntent = new Intent(mainActivity, AcademicAnalysisActivity.class);
                    analysisIntent.putExtra("courseId", courseId);
                    analysisIntent.putExtra("categoryId", categoryId);
                    startActivity(analysisIntent);
                    return;
                case R.mipmap.bkkt_video_course:
                    // Unlike the other entries, which pass ids, this one passes the whole selected
                    // course serialized inside a bundle.
                    Intent newVideoIntent = new Intent(mainActivity, com.wellera.activities.VideoLearningActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("course",App.getInstance().selectedCourse);
                    bundle.putString("categoryId",categoryId);
                    newVideoIntent.putExtra("myCourseBundle",bundle);
                    startActivity(newVideoIntent);
                    return;
                default:
                    // A non-empty state other than "2" opens the dialog chosen by statusType; an
                    // empty state falls through as if learning were allowed, so check-in works
                    // before the state response arrives.
                    if (!TextUtils.isEmpty(courseState) && !courseState.equals("2")) {
                        showStatusDialog();
                    } else {
                        //2可以正常学习
                        switch (position) {
                            // Only check-in is handled here; any other icon does nothing in this
                            // branch.
                            case R.mipmap.bkkt_check_in:
                                Intent signInIntent = new Intent(mainActivity, SignInActivity.class);
                                signInIntent.putExtra("categoryId", categoryId);
                                signInIntent.putExtra("courseId", courseId);
                                startActivity(signInIntent);
                                return;
                        }
                    }
            }
        });
    }

    private void initViews() {

        dataLayout = rootView.findViewById(R.id.class_fragment_havaData);

        switchExamTv = rootView.findViewById(R.id.bkkt_switch_exam_tv);
        switchExamTv.setOnClickListener(this);

        tabLayoutContainer = rootView.findViewById(R.id.tablinear);
        tabLayout = rootView.findViewById(R.id.home_tablayout);

        swipeRefresh = rootView.findViewById(R.id.myclassfragment_swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // Pull to refresh goes through refreshData, which reloads the class page after a delay.
        swipeRefresh.setOnRefreshListener(this::refreshData);

        //打电话
        callPhoneIcon = rootView.findViewById(R.id.bkkt_callphone);
        callPhoneIcon.setOnClickListener(this);

        classLayout = rootView.findViewById(R.id.class_linear);
        classLayout.setOnClickListener(this);

        questionsLayout = rootView.findViewById(R.id.number_of_questions);
        questionsLayout.setOnClickListener(this);

        liveTimesLayout = rootView.findViewById(R.id.live_times_ll);
        liveTimesLayout.setOnClickListener(this);

        videoTimesLayout = rootView.findViewById(R.id.video_times_ll);
        videoTimesLayout.setOnClickListener(this);

        liveTimeText = rootView.findViewById(R.id.class_live_time);
        vodTimeText = rootView.findViewById(R.id.class_tv_time);

        questionCountText = rootView.findViewById(R.id.class_brush_num);
        remainingDaysText = rootView.findViewById(R.id.remaining_number_days);
        remainingDaysText.setOnClickListener(this);

        studyCenterRecycler = rootView.findViewById(R.id.study_center_rv);
        // Four columns, vertical scrolling, not reversed.
        studyCenterRecycler.setLayoutManager(new GridLayoutManager(mainActivity, 4, GridLayoutManager.VERTICAL, false));

        liveListView = rootView.findViewById(R.id.class_listview_live);
        liveEmptyLayout = rootView.findViewById(R.id.relayout_live);

        networkLayout = rootView.findViewById(R.id.rl_network);
        noNetworkRefresh = rootView.findViewById(R.id.myclassframent_no_network_refresh);
        // The no-network retry reruns loadData, repeating the course-list and state requests.
        noNetworkRefresh.setOnClickListener(this);
    }

    private void refreshData() {
        // Waits 1000 ms, then reloads only if both ids are known; the spinner stops at that
        // moment, not when the reload's response arrives.
        swipeRefresh.postDelayed(() -> {
            if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(courseId)) {
                loadClassPage(courseId, categoryId);
            }
            swipeRefresh.setRefreshing(false);
        }, 1000);
    }

    /**
     * Built at field initialisation with the no-arg constructor, so it uses the looper of the
     * thread that creates the fragment; the class-page callback and onResume post message 784 here
     * to update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // 班级页面数据已加载，刷新界面
                case 784:

                    // signedAgreement is true exactly when the server reports "1"; onClick then
                    // sends every click except exam switching to the agreement page.
                    if ("1".equals(courseData.getIsSignAgreetment())) {
                        signedAgreement = true;
                    } else {
                        signedAgreement = false;
                    }

                    switchExamTv.setText(examTitle);

                    // The same adapter instance is attached each time and refilled from the new
                    // courseData.
                    studyCenterRecycler.setAdapter(studyCenterAdapter);
                    studyCenterAdapter.setData(courseData);

                    // The day count is wrapped in a red font tag and rendered by Html.fromHtml;
                    // for example, 30 gives 距离考试还有30天 with 30 in red.
                    String countText = "距离考试还有<font color='#F5222D'>" + courseData.getExamDay() + "</font>天";
                    remainingDaysText.setText(Html.fromHtml(countText));
                    updateStatistics(courseData);

                    View recentlyLiveLayout = rootView.findViewById(R.id.recently_live_ll);
                    // The live list is requested only when the section is shown, that is when
                    // isShowLive is 1; otherwise the section is hidden and no request is made.
                    if(courseData.getIsShowLive() == 1){
                        recentlyLiveLayout.setVisibility(View.VISIBLE);
                        // Each visibility change is also reported to the analytics agent.
                        VdsAgent.onSetViewVisibility(recentlyLiveLayout, View.VISIBLE);
                        loadLiveList(categoryId);
                    }else {
                        recentlyLiveLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(recentlyLiveLayout, View.GONE);
                    }

                    break;
            }
        }
    };


    /**
     * 更新课程列表
     */
    public void updateTabs() {
        // Returns when the views are not yet created, for example if called before onCreateView.
        if (tabLayout == null)
            return;
        if (courseList == null || courseList.size() == 0) {
            tabLayoutContainer.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(tabLayoutContainer, View.INVISIBLE);
        } else {
            tabLayoutContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tabLayoutContainer, View.VISIBLE);
        }
        if (courseList != null && courseList.size() > 0) {
            // Tabs are rebuilt from scratch in list order, keeping tab index equal to courseList
            // index.
            tabLayout.removeAllTabs();
            for (int i = 0; i < courseList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle()));
                // selectedCourseIndex becomes the last course whose id equals courseId; with no
                // match it keeps its earlier value, which is static and shared by every instance.
                if (courseList.get(i).getId(true).equals(courseId)) {
                    selectedCourseIndex = i;
                }
            }
            // Selecting a tab other than the current one runs onTabSelected, which updates the
            // global course and reloads data.
            tabLayout.getTabAt(selectedCourseIndex).select();
            selectedCourse = courseList.get(selectedCourseIndex);
        }
    }


    /**
     * true gives GONE and false gives VISIBLE; onNoNetwork uses false to show the retry layout.
     */
    private void hideNetworkLayout(boolean hide) {
        if (hide) {
            networkLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(networkLayout, View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(networkLayout, View.VISIBLE);
        }
    }

    /**
     * 查询课程ID对应的数据
     */
    public void checkUserPower(String courseId, String categoryId) {

        // The result comes back to onResponse with id 38184, where state, id, CXMark and CXState
        // are read.
        HashMap params = new HashMap();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);
        // The loading dialog is dismissed in onResponse, onRequestFailed, onRequestError or
        // onNoNetwork.
        showLoadingDialog(false);
        sendRequest(App.baseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", params, 38184, false, false);
    }

    /**
     * 快速重学课程
     */
    public void relearnCourse(String courseId) {

        // The result comes back to onResponse with id 38194, which reloads the class page on
        // success.
        HashMap params = new HashMap();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseid", courseId);
        showLoadingDialog(false);
        sendRequest(App.baseUrl + "/myStudyCenter/fasterRelearn", "【我的课程】快速重学课程", params, 38194, false, false);
    }


    /**
     * 查询 课程
     */
    public void loadClassPage(String courseid, String categoryId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        params.put("courseId", courseid);
        // This uses ApiRequest with inline callbacks, so the response never reaches onResponse; a
        // successful, non-null parse posts message 784 for the view update.
        ApiRequest.send(context, requestTag, App.baseUrl + "/class/getClassPageData", "【班级】获取班级页面数据", params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only errcode 0 counts as success; any other code just logs errmsg and leaves the
                // previous courseData on screen.
                if (jsonObject.optInt("errcode") == 0) {
                    // The whole response object is mapped onto CourseData.
                    courseData = new Gson().fromJson(jsonObject.toString(), CourseData.class);
                    if (courseData != null) {
                        uiHandler.sendEmptyMessage(784);
                    }
                } else {
                    LogUtil.log("VolleyHttpUtil", jsonObject.optString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // A network failure shows the shared network-error message and changes nothing else.
            BaseActivity.showNetworkError(context);
        });
    }


    /**
     * 请求课程列表
     */
    private void loadCoursesByExam(String examId) {
        // categoryId is sent as examId, together with a fixed type of "2".
        HashMap params = new HashMap();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getUser(context).getUid());
        params.put("type", "2");
        ApiRequest.send(context, requestTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, response -> {
            // Dismisses the loading dialog although this request did not open it, so the dialog
            // from checkUserPower may close before its own response.
            dismissLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    HomeSelectCourse homeSelectCourse = new Gson().fromJson(jsonObject.toString(), HomeSelectCourse.class);
                    // Any successful response clears the list, but tabs are rebuilt only when the
                    // new list is non-empty; with an empty result the existing tabs stay as they
                    // are.
                    courseList.clear();

                    // The server's title replaces the cached one and is shown at the next message
                    // 784.
                    examTitle = jsonObject.optString("examTitle");

                    //判断为空
                    if (homeSelectCourse != null && homeSelectCourse.getCourseList().size() > 0) {
                        courseList.addAll(homeSelectCourse.getCourseList());
                        updateTabs();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            BaseActivity.showNetworkError(context);
        });
    }

    /**
     * 获取直播课表
     */
    public void loadLiveList(String categoryId) {
        // Sends the courseId field rather than a parameter, so the list follows the current tab;
        // pagesize is "2", and the result comes back to onResponse as id 785.
        HashMap params = new HashMap();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("categoryid", categoryId);
        params.put("courseid", courseId);
        params.put("State", "3");
        params.put("pagesize", "2");
        sendRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 785, false, false);
    }

    /**
     * 界面显示数据
     */
    private void updateStatistics(CourseData courseData) {
        // The durations are treated as seconds and formatted by formatDuration.
        questionCountText.setText(courseData.getShuatiCount() + "道题");
        liveTimeText.setText(formatDuration(courseData.getLiveTimeLength()));
        vodTimeText.setText(formatDuration(courseData.getVodTimeLength()));
    }

    /**
     * 格式化时间
     */
    public static String formatDuration(String duration) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, so the input
        // must be a whole number of seconds.
        int totalTime = Integer.valueOf(duration);
        // Seconds within the minute; the repeated % 60 does not change the value, e.g. 3725 % 3600
        // = 125, then 125 % 60 = 5.
        int second = ((totalTime % 3600) % 60) % 60;
        int minute = (totalTime / 60) % 60;
        int hours = totalTime / 3600;
        // There are three outputs: under a minute and under an hour gives seconds only (45 gives
        // 45秒); under an hour otherwise gives minutes and seconds (125 gives 2分5秒); an hour or
        // more gives all three (3725 gives 1时2分5秒, 3605 gives 1时0分5秒). The two minute-range
        // branches build the same strings.
        return minute < 1 ?
                hours == 0 ? second + "秒" : hours
                        + "时"
                        + minute
                        + "分"
                        + second
                        + "秒" :
                (minute >= 1) && (minute < 10) ?
                        (hours == 0 ? minute + "分"
                                + second
                                + "秒" : hours + "时" + minute
                                + "分"
                                + second
                                + "秒") :
                        hours == 0 ? minute + "分"
                                + second
                                + "秒" : hours
                                + "时"
                                + minute
                                + "分"
                                + second
                                + "秒";

    }

    private void parseCourseState() {

        // An empty state cannot map to a dialog, so a message is shown instead, at most once per
        // 2000 ms, and statusType keeps its old value.
        if (TextUtils.isEmpty(courseState)) {
            if (System.currentTimeMillis() - lastAbnormalToastTime > 2000) {
                showMessage("异常情况，详情请咨询您的私人学习顾问");
                lastAbnormalToastTime = System.currentTimeMillis();
            }
            return;
        }

        // "0" or "3" give 0 (choose course), "4" gives 1 (relearn), "5" gives 2 (unfreeze), "1"
        // gives 3 (sign); "2" and any other code leave statusType unchanged.
        switch (courseState) {
            case "0":
            case "3":
                statusType = 0;
                break;
            case "4":
                statusType = 1;
                break;
            case "5":
                statusType = 2;
                break;
            case "1":
                statusType = 3;
                break;
        }
    }

    @Override
    protected void onNoNetwork(int id) {
        super.onNoNetwork(id);
        // Shows the no-network layout, whose refresh button reruns loadData.
        hideNetworkLayout(false);
        dismissLoading();
    }

    @Override
    protected void onResponse(JSONObject json, int id) throws Exception {

        switch (id) {
            case 785:
                dismissLoading();

                if (json.optInt("errcode") == 0) {
                    liveListData = new Gson().fromJson(json.toString(), LiveListData.class);

                    // For these two category ids the parsed data is kept but the list is not
                    // shown.
                    if (!"1246".equals(categoryId) && !"1244".equals(categoryId)) {
                        showLiveList(liveListData);
                    }

                }
                break;
            case 38184:
                dismissLoading();
                if (json.optInt("errcode") == 0) {
                    // Each field is updated only when its key is present, so a missing key keeps
                    // the value from an earlier response, which may belong to another course.
                    if (json.has("state")) {
                        courseState = json.optString("state");
                        parseCourseState();
                    }
                    if (json.has("id")) {
                        restudyId = json.optString("id");
                    }
                    if (json.has("CXMark")) {
                        cxMark = json.optString("CXMark");
                    }
                    if (json.has("CXState")) {
                        cxState = json.optString("CXState");
                    }
                }
                break;
            case 38194:
                dismissLoading();
                if (json.optInt("errcode") == 0) {
                    showToast(json.optString("errmsg"));
                    // Success reloads the page for the first course in courseList rather than the
                    // current tab's course; courseList must be non-empty here.
                    loadClassPage(courseList.get(0).getId(true), categoryId);
                } else {
                    showToast(json.optString("errmsg"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailed(int id) {
        // Only the loading dialog is closed; no message or retry follows.
        dismissLoading();
    }

    @Override
    protected void onRequestError(int errCode, int id, String errMsg) {
        super.onRequestError(errCode, id, errMsg);
        dismissLoading();
    }

    /**
     * 直播课列表
     */
    private void showLiveList(final LiveListData liveListData) {
        // A new adapter is built for each response; the empty layout appears when getVip_list()
        // has no entries.
        liveListAdapter = new LiveListAdapter(context, liveListData.getVip_list(), requestTag);
        liveListView.setAdapter(liveListAdapter);
        liveListView.setEmptyView(liveEmptyLayout);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Each click launches the tapped entry using its channel number, type, course id
                // and course name.
                LiveCourseLauncher launcher = new LiveCourseLauncher(((BaseActivity) getActivity()),
                        liveListAdapter.getLive(position).getChannelNumber(),
                        liveListAdapter.getLive(position).getType(),
                        liveListAdapter.getLive(position).getCourseId(),
                        liveListAdapter.getLive(position).getCourseName());
                // The tracking title joins the exam title, the short course name, the fixed replay
                // label, and the short name with the module title, using semicolons.
                launcher.setTrackTitle(App.getInstance().selectedExam.getExamTitle() + ";" + liveListAdapter.getLive(position).getShortCourseName() + ";直播回放;" + liveListAdapter.getLive(position).getShortCourseName() + "-" + liveListAdapter.getLive(position).getLivemodule_title());
                launcher.launch();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        // 需要签署协议时，除切换考试外都先跳转到签署页面
        if (signedAgreement
                && R.id.bkkt_switch_exam_tv != v.getId()) {

            // Reached when signedAgreement is true and the view is not exam switching; none of the
            // cases below then run.
            Intent i = new Intent(mainActivity, SignAnAgreementActivity.class);
            i.putExtra("courseId", courseId);
            i.putExtra("from", false);
            startActivity(i);

            return;
        }
        switch (v.getId()) {
            case R.id.myclassframent_no_network_refresh:
                // Reloads the course list and state only; the class page itself is reloaded by
                // onResume.
                loadData();
                break;
            case R.id.bkkt_callphone://拨电话
                showCallDialog();
                break;
            case R.id.bkkt_switch_exam_tv:
                Intent intent = new Intent(mainActivity, SelectExaminActivity.class);
                intent.putExtra("examId", categoryId);
                startActivity(intent);
                break;
            case R.id.number_of_questions://已刷题目
                Intent i = new Intent(mainActivity, StudyHistoryActivity.class);
                startActivity(i);
                break;
            case R.id.live_times_ll:
                Intent liveCountIntent = new Intent(mainActivity, LiveOrVideoCountActivity.class);
                liveCountIntent.putExtra("examid", categoryId);
                liveCountIntent.putExtra("courseId", courseId);
                // This flag is the only difference from the video-count click below, which opens
                // the same activity without it.
                liveCountIntent.putExtra("isFromLivePage", true);
                startActivity(liveCountIntent);
                break;
            case R.id.video_times_ll:
                Intent vodCountIntent = new Intent(mainActivity, LiveOrVideoCountActivity.class);
                vodCountIntent.putExtra("examid", categoryId);
                vodCountIntent.putExtra("courseId", courseId);
                startActivity(vodCountIntent);
                break;
        }
    }

    private void showCallDialog() {
        // The dialog is anchored to the bottom, sized to the full display and given a transparent
        // background, so only the inflated layout is visible.
        final Dialog phoneDialog = new Dialog(context);
        phoneDialog.setCanceledOnTouchOutside(true);// 外部点击取消
        phoneDialog.setCancelable(true);
        View v = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);
        final Window window = phoneDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);   //此处可以设置dialog显示的位置
        // requestWindowFeature has to come before setContentView, which runs at the end of this
        // method.
        phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);//此处可以设置dialog的背景
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        window.setAttributes(lp);

        v.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the dialer with the service number, then closes the sheet.
                dialPhone("4001234567");
                phoneDialog.dismiss();
            }
        });

        v.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                phoneDialog.dismiss();
            }
        });

        phoneDialog.setContentView(v);
        phoneDialog.show();
        VdsAgent.showDialog(phoneDialog);

    }

    public void dialPhone(String num) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        startActivity(intent);
    }

    /**
     * title becomes the confirm button text and content the message; the dialog is built at full
     * width but not shown, which is left to the caller.
     */
    private Dialog createConfirmDialog(Context context, String title, String content, OnConfirmListener confirmListener) {

        Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.act_trylogin_dialog, null);
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);//此处可以设置dialog的背景
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width, height of the content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView contentTv = view.findViewById(R.id.content_tv);
        TextView dismissTv = view.findViewById(R.id.sevaluate_leave);
        TextView confirmTv = view.findViewById(R.id.evaluate_evaluate);
        contentTv.setText(content);
        confirmTv.setText(title);

        // Cancel closes the dialog; confirm only runs the listener and leaves the dialog open, and
        // onResume later closes it through currentDialog.
        dismissTv.setOnClickListener(v -> dismissDialog(dialog, v));

        confirmTv.setOnClickListener(v -> invokeConfirm(confirmListener, v));

        dialog.setContentView(view);

        return dialog;
    }

    /**
     * Static helper called from the cancel button lambda; the view argument is not read.
     */
    static final void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * A null listener makes the confirm button do nothing.
     */
    static final void invokeConfirm(OnConfirmListener confirmListener, View view) {
        if(confirmListener != null){
            confirmListener.onConfirm();
        }
    }

    private void showStatusDialog() {
        // Reset first, so a statusType outside 0 to 3 shows nothing and leaves currentDialog null.
        currentDialog = null;

        switch (statusType) {
            case 0:
                currentDialog = createConfirmDialog(context, "去选课", "你还不能学习此课程哦~", () -> startActivity(new Intent(mainActivity, VIPCoursesActivity.class)));

                currentDialog.show();
                VdsAgent.showDialog(currentDialog);

                break;
            case 1:
                // Confirm trace: a non-empty cxMark with a category runs quick relearn only for
                // the three listed category ids; a non-empty cxMark with an empty category opens
                // the restudy form only when cxMark is "1"; an empty cxMark always runs quick
                // relearn.
                currentDialog = createConfirmDialog(context, "申请重学", "课程已过期，申请重学通过后方可继续学习~", () -> {
                            if (!TextUtils.isEmpty(cxMark)) {
                                if (!TextUtils.isEmpty(categoryId)) {
                                    if ("1210".equals(categoryId) || "1016".equals(categoryId) || "1162".equals(categoryId)) {
                                        relearnCourse(courseId);
                                    }
                                } else {
                                    if ("1".equals(cxMark)) {
                                        //到申请重学页面进行申请
                                        Intent intentRestudy = new Intent(getActivity(), SubmitRestudyInfoActivity.class);
                                        intentRestudy.putExtra("courseId", courseId);
                                        intentRestudy.putExtra("coursetype", "");
                                        intentRestudy.putExtra("coursename", App.getInstance().selectedCourse.getTitle());
                                        intentRestudy.putExtra("validity", "");
                                        intentRestudy.putExtra("id", restudyId);
                                        intentRestudy.putExtra("CategoryID", categoryId);
                                        startActivity(intentRestudy);
                                    }
                                }
                            } else {
                                relearnCourse(courseId);
                            }


                        }
                );

                currentDialog.show();
                VdsAgent.showDialog(currentDialog);

                break;
            case 2:
                // Opens the VIP course list with the extra state set to "3".
                currentDialog = createConfirmDialog(context, "申请解冻", "课程已冻结，解除冻结后方可继续学习~", () -> startActivity(new Intent(getActivity(), MyVIPCourseActivity.class).putExtra("state", "3")));

                currentDialog.show();
                VdsAgent.showDialog(currentDialog);

                break;
            case 3:
                // Same target and extras as the agreement redirect in onClick.
                currentDialog = createConfirmDialog(context, "立即签署", "您还未签署相关协议，请签署后再来学习~", () -> startActivity((new Intent(context, SignAnAgreementActivity.class)).putExtra("courseId", courseId).putExtra("from", false)));
                currentDialog.show();
                VdsAgent.showDialog(currentDialog);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes a status dialog left open after its confirm button started another page.
        if(currentDialog != null){
            currentDialog.dismiss();
        }

        // When data exists and the selected tab still holds courseId, the cached courseData is
        // posted again as message 784 instead of being requested; on the first resume courseData
        // is null, so the page is loaded. selectedCourseIndex must be a valid index into
        // courseList here.
        if (courseData != null && courseList != null
                && courseList.get(selectedCourseIndex).getId(true).equals(courseId)) {
            uiHandler.sendEmptyMessage(784);
            return;
        }
        loadClassPage(courseId, categoryId);
    }

    /**
     * Callback for the confirm button of createConfirmDialog; showStatusDialog supplies each one
     * as a lambda.
     */
    public interface OnConfirmListener{
        void onConfirm();
    }
}
