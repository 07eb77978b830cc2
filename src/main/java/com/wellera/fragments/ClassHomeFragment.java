/*
 * Shows the study page for the current exam category. It builds course tabs from a server course
 * list, loads page data and a permission state for the selected course, and sends taps on the grid
 * icons and statistic panels either to other activities or to a prompt dialog. onCreateView finds
 * the views, attaches listeners and fires the course-list and permission requests. Selecting a tab
 * changes the app-wide current course and requests both again. A page-data response posts message
 * 784, whose handler fills the views and may request the live list. The fields state, studyStatus,
 * categoryStudyType and agreementSigned are set by responses and read by every click handler.
 */
package com.wellera.fragments;

import app.adapter.StudyCenterAdapter;
import adapter.VipListAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.AcademicAnalysisActivity;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.FreeListeningActivity;
import com.wellera.activities.LiveLearningActivity;
import com.wellera.activities.LiveOrVideoCountActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.MyOrderActivity;
import com.wellera.activities.MyVIPCourseActivity;
import com.wellera.activities.QuestionBankCourseActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.activities.SignInActivity;
import com.wellera.activities.QuestionBankStudyHistoryActivity;
import com.wellera.activities.SubmitRestudyInfoActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.activities.VideoLearningActivity;
import com.wellera.bean.CourseData;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LiveListData;
import com.wellera.utils.ChapterPracticeLauncher;
import com.wellera.utils.CourseEntryHelper;
import com.wellera.utils.CourseStatusLauncher;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.MyListView;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses two request styles: sendRequest calls come back through onJsonResponse keyed by their
 * request code, while HttpUtils.request calls use inline success and error callbacks. It
 * implements OnClickListener for the header and statistic views found in bindViews.
 */
public class ClassHomeFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private VpSwipeRefreshLayout swipeRefresh;
    public TextView examNameView;
    private TextView liveTimeView;
    private TextView vodTimeView;
    private TextView brushCountView;
    private ImageView callPhoneIcon;
    private LinearLayout haveDataLayout;
    private TabLayout tabLayout;
    private MainActivity mainActivity;
    /**
     * Holds the tab courses in tab order, so a tab position is also an index into this list.
     * onTabSelected and onResume rely on this when they index it with selectedTabIndex.
     */
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    /**
     * Static, so every instance shares it and it keeps its value when the fragment is recreated. A
     * new instance therefore starts from the last chosen tab, which setupCourseTabs resets to 0 if
     * the new list is shorter.
     */
    private static int selectedTabIndex = 0;
    private LinearLayout tabContainer;
    private LinearLayout classLinear;
    private LinearLayout questionsLayout;
    private LinearLayout liveTimesLayout;
    private LinearLayout videoTimesLayout;
    private Dialog promptDialog;
    private TextView noNetworkRefresh;
    private RelativeLayout networkLayout;
    private TextView remainingDaysView;
    /**
     * Raw state string from the permission response. Click handlers let an action go ahead only
     * when it is null, empty or "2"; any other value shows showStatusPrompt instead.
     */
    private String state;
    private PrefsHelper userPrefs;
    private RecyclerView studyCenterRecycler;
    private CourseData courseData;
    /**
     * Filled from the permission response only when the key is present. Read by onRestudyClicked
     * to choose between fast relearn and the restudy form.
     */
    private String cxMark;
    private String restudyId;
    private HomeSelectCourse.CourseListBean selectedCourse;
    private String displayTitle;
    private String cxState;
    /**
     * Both ids are sent with most requests; courseId changes on every tab selection while
     * categoryId is fixed in onCreateView.
     */
    private String categoryId;
    private String courseId;
    private LiveListData liveListData;
    private VipListAdapter liveAdapter;
    private MyListView liveListView;
    private RelativeLayout liveEmptyLayout;
    private boolean agreementSigned = false;      //为 true 时点击会跳转签署协议页面
    private int studyStatus = 0;                  //学习状态   默认0  不可学习   以此类推   0：不可学习，1 重学 2 解冻 3 去签署
    /**
     * Set from the course-list response. When it is 1, most entry points hand off to
     * CourseStatusLauncher instead of opening their own screen.
     */
    private int categoryStudyType;
    /**
     * Time in milliseconds of the last anomaly dialog from parseStudyState, used to show it at
     * most once per 2000 ms.
     */
    private long lastToastTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own layout parameters from XML are not
        // applied against the container.
        rootView = inflater.inflate(R.layout.com_myclass_fragment_layout, null);
        mainActivity = (MainActivity) getActivity();
        // The preferences name is built per user, e.g. uid 42 gives "user_42".
        userPrefs = new PrefsHelper(mainActivity, "user_" + App.getAccount(mainActivity).getUid(), Context.MODE_PRIVATE);
        // Concatenating with an empty string turns the numeric category id into its decimal text,
        // the form sent as a request parameter.
        categoryId = "" + App.getInstance().homeCourses.getCategoryId();
        courseId = App.getInstance().currentCourse.getId(true);
        // Order matters: bindViews must find tabLayout and the other views before setupListeners
        // attaches to them, and the requests start last because their responses write into those
        // views.
        bindViews();
        setupListeners();
        loadInitialData();
        return rootView;
    }

    /**
     * Seeds the title and course list from the cached home courses so that onResume and tab
     * callbacks have data before the network answers. The course-list response later clears and
     * replaces the list.
     */
    private void loadInitialData() {
        displayTitle = App.getInstance().homeCourses.getShortTitle();
        // An empty short title falls back to the exam title.
        if (TextUtils.isEmpty(displayTitle)) {
            displayTitle = App.getInstance().homeCourses.getExamTitle();
        }
        courseList.addAll(App.getInstance().homeCourses.getCourseList());
        // The course-list and permission requests run at the same time, so their responses can
        // arrive in either order.
        loadExamCourses(categoryId);
        checkUserPower(courseId, categoryId);
    }

    private void setupListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This also fires when setupCourseTabs calls select(), so selecting a tab in code
                // loads data just as a user tap does.
                selectedTabIndex = tab.getPosition();
                // Updates the static MainActivity.currentCourse and the App current course in one
                // chained assignment, so other screens read the new course.
                MainActivity.currentCourse = App.getInstance().currentCourse = courseList.get(selectedTabIndex);
                courseId = App.getInstance().currentCourse.getId(true);
                selectedCourse = App.getInstance().currentCourse;
                loadClassPageData(courseId, categoryId);
                checkUserPower(courseId, categoryId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The adapter reports the tapped icon's image resource id as the type, and
        // onStudyCenterItemClick uses that id to decide what to do.
        studyCenterAdapter.setOnItemClickListener((view, type, position) -> onStudyCenterItemClick(view, type, position));
    }

    /**
     * Dispatches on the icon resource id. For the first six icons, when categoryStudyType is 1 a
     * blocking state shows the prompt and any other state goes to CourseStatusLauncher. Otherwise
     * the screen opens with no state check at all. For example, with type 1 and state "4" the
     * prompt path runs; showStatusPrompt then sees studyStatus 1 with type 1 and starts
     * CourseStatusLauncher.
     */
    private void onStudyCenterItemClick(View view, int imageResId, int position) {
        switch (imageResId) {
            case R.mipmap.bkkt_free_trial:
                if (categoryStudyType == 1) {
                    if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                        showStatusPrompt();
                        return;
                    } else {
                        new CourseStatusLauncher(mainActivity, courseId).launch();
                        return;
                    }
                }
                // Reached only when categoryStudyType is not 1, where state is not consulted.
                Intent freeIntent = new Intent(this.mainActivity, FreeListeningActivity.class);
                freeIntent.putExtra("shortTitle", selectedCourse.getShortTitle());
                freeIntent.putExtra("categoryId", categoryId);
                freeIntent.putExtra("courseId", courseId);
                startActivity(freeIntent);
                break;
            case R.mipmap.bkkt_live_course:
                if (categoryStudyType == 1) {
                    if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                        showStatusPrompt();
                        return;
                    } else {
                        new CourseStatusLauncher(mainActivity, courseId).launch();
                        return;
                    }
                }
                Intent liveIntent = new Intent(this.mainActivity, LiveLearningActivity.class);
                liveIntent.putExtra("categoryId", categoryId);
                liveIntent.putExtra("courseId", courseId);
                startActivity(liveIntent);
                break;
            case R.mipmap.bkkt_video_course:
                if (categoryStudyType == 1) {
                    if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                        showStatusPrompt();
                        return;
                    } else {
                        new CourseStatusLauncher(mainActivity, courseId).launch();
                        return;
                    }
                }
                Intent videoIntent = new Intent(this.mainActivity, VideoLearningActivity.class);
                // The course object is passed whole inside a Bundle under "myCourseBundle",
                // together with the category id.
                Bundle bundle = new Bundle();
                bundle.putSerializable("course", App.getInstance().currentCourse);
                bundle.putString("categoryId", categoryId);
                videoIntent.putExtra("myCourseBundle", bundle);
                startActivity(videoIntent);
                break;
            case R.mipmap.bkkt_study_analysis:
                if (categoryStudyType == 1) {
                    if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                        showStatusPrompt();
                        return;
                    } else {
                        new CourseStatusLauncher(mainActivity, courseId).launch();
                        return;
                    }
                }
                Intent analysisIntent = new Intent(this.mainActivity, AcademicAnalysisActivity.class);
                analysisIntent.putExtra("courseId", courseId);
                analysisIntent.putExtra("categoryId", categoryId);
                startActivity(analysisIntent);
                break;
            case R.mipmap.bkkt_question_bank_exercise:
                if (categoryStudyType == 1) {
                    if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                        // This branch returns after either outcome, so the question bank screen
                        // below opens only when categoryStudyType is not 1.
                        showStatusPrompt();
                    } else {
                        new CourseStatusLauncher(mainActivity, courseId).launch();
                    }
                    return;
                }
                Intent questionIntent = new Intent(this.mainActivity, QuestionBankCourseActivity.class);
                questionIntent.putExtra("courseId", courseId);
                questionIntent.putExtra("courseName", App.getInstance().currentCourse.getTitle());
                startActivity(questionIntent);
                break;
            case R.mipmap.bkkt_practice_daily:
                if (categoryStudyType == 1) {
                    if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                        showStatusPrompt();
                    } else {
                        new CourseStatusLauncher(mainActivity, courseId).launch();
                    }
                    return;
                }
                // The launcher gets the number 133 and the title as given, plus the current course
                // id.
                new ChapterPracticeLauncher(this.mainActivity, 133, "每日一练", courseId).start();
                break;
            case R.mipmap.bkkt_answer_all_questions:
                // Has no state or type check: it restarts MainActivity with showtag 8. It uses the
                // inherited context rather than mainActivity.
                Intent allQuestionIntent = new Intent(context, MainActivity.class);
                allQuestionIntent.putExtra("showtag", 8);
                startActivity(allQuestionIntent);
                break;
            default:
                // For every remaining icon the state check runs before the type check. After
                // passing it, only the check-in icon does anything; any other icon falls through
                // silently.
                if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                    showStatusPrompt();
                    break;
                }
                if (imageResId == R.mipmap.bkkt_check_in) {
                    if (categoryStudyType == 1) {
                        // With type 1, check-in also goes to CourseStatusLauncher instead of
                        // SignInActivity.
                        new CourseStatusLauncher(mainActivity, courseId).launch();
                    } else {
                        Intent signIntent = new Intent(this.mainActivity, SignInActivity.class);
                        signIntent.putExtra("categoryId", categoryId);
                        signIntent.putExtra("courseId", courseId);
                        startActivity(signIntent);
                    }
                }
                break;
        }
    }

    private void bindViews() {
        // Every clickable view found here uses this fragment as its listener, so all their taps
        // arrive in onClick.
        haveDataLayout = (LinearLayout) rootView.findViewById(R.id.class_fragment_havaData);
        examNameView = (TextView) rootView.findViewById(R.id.bkkt_switch_exam_tv);
        examNameView.setOnClickListener(this);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.tablinear);
        tabLayout = (TabLayout) rootView.findViewById(R.id.home_tablayout);
        swipeRefresh = (VpSwipeRefreshLayout) rootView.findViewById(R.id.myclassfragment_swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // A pull-to-refresh gesture goes to refreshData.
        swipeRefresh.setOnRefreshListener(this::refreshData);

        callPhoneIcon = (ImageView) rootView.findViewById(R.id.bkkt_callphone);
        callPhoneIcon.setOnClickListener(this);
        classLinear = (LinearLayout) rootView.findViewById(R.id.class_linear);
        classLinear.setOnClickListener(this);
        questionsLayout = (LinearLayout) rootView.findViewById(R.id.number_of_questions);
        questionsLayout.setOnClickListener(this);
        liveTimesLayout = (LinearLayout) rootView.findViewById(R.id.live_times_ll);
        liveTimesLayout.setOnClickListener(this);
        videoTimesLayout = (LinearLayout) rootView.findViewById(R.id.video_times_ll);
        videoTimesLayout.setOnClickListener(this);
        liveTimeView = (TextView) rootView.findViewById(R.id.class_live_time);
        vodTimeView = (TextView) rootView.findViewById(R.id.class_tv_time);
        brushCountView = (TextView) rootView.findViewById(R.id.class_brush_num);
        remainingDaysView = (TextView) rootView.findViewById(R.id.remaining_number_days);
        remainingDaysView.setOnClickListener(this);

        studyCenterRecycler = (RecyclerView) rootView.findViewById(R.id.study_center_rv);
        // Study-center icons are laid out in rows of 4.
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, 4);
        studyCenterRecycler.setLayoutManager(layoutManager);

        liveListView = (MyListView) rootView.findViewById(R.id.class_listview_live);
        liveEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_live);

        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        noNetworkRefresh = (TextView) rootView.findViewById(R.id.myclassframent_no_network_refresh);
        noNetworkRefresh.setOnClickListener(this);
    }

    private void refreshData() {
        // Waits 1000 ms before reloading. The spinner keeps turning until reloadAfterRefresh
        // clears it.
        this.swipeRefresh.postDelayed(() -> reloadAfterRefresh(), 1000);
    }

    private void reloadAfterRefresh() {
        // Reloads only when both ids are non-empty. The spinner is stopped either way, so a
        // refresh without ids just ends.
        if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(courseId)) {
            loadClassPageData(courseId, categoryId);
            checkUserPower(courseId, categoryId);
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * 设置课程标签
     */
    public void setupCourseTabs() {
        // Returns early if called before bindViews has found the tab layout.
        if (null == tabLayout) {
            return;
        }
        if (courseList == null || courseList.size() == 0) {
            tabContainer.setVisibility(View.INVISIBLE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }
        if (courseList != null && courseList.size() > 0) {
            tabLayout.removeAllTabs();
            for (int i = 0; i < courseList.size(); i++) {
                // Tabs are added unselected, so no selection callback fires until the explicit
                // select() below.
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle()), false);
            }
            // The scan picks the tab in order. The first course with isBuyVipCourse "1" wins and
            // ends the loop, while a course matching courseId found before it is overridden. For
            // example, with [A(id 5), B(vip "1")] and courseId 5, the index is 0 at A and then
            // becomes 1 at B.
            for (int i = 0; i < courseList.size(); i++) {
                if (TextUtils.equals(courseList.get(i).getIsBuyVipCourse(), "1")) {
                    selectedTabIndex = i;
                    break;
                }
                if (TextUtils.equals(courseId, courseList.get(i).getId(true))) {
                    selectedTabIndex = i;
                }
            }
            // A course whose title equals App.selectedCourseTitle overrides the choice above. The title is
            // then cleared, so this override applies only once.
            for (int i = 0; i < courseList.size(); i++) {
                // The title is cleared when it matches, so only the first matching course can take
                // the selection.
                if (!TextUtils.isEmpty(App.selectedCourseTitle) && TextUtils.equals(courseList.get(i).getTitle(true), App.selectedCourseTitle)) {
                    selectedTabIndex = i;
                    App.selectedCourseTitle = null;
                }
            }
            // The static index may come from a longer list, e.g. index 3 with 2 courses is reset
            // to 0.
            if (selectedTabIndex >= courseList.size()) {
                selectedTabIndex = 0;
            }
            // select() triggers onTabSelected, which sets the current course and requests page
            // data and permission for it.
            tabLayout.getTabAt(selectedTabIndex).select();
            selectedCourse = courseList.get(selectedTabIndex);
        }
    }

    ///////////////////内部类和接口//////////////////////////////////
    public interface OnBtnClickListener {
        public void OnBtnClick();
    }

    //////////////////////////工具方法////////////////////////
    private void setNetworkVisible(boolean enabled) {
        // true hides the no-network layout and false shows it.
        if (enabled) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查用户权限
     */
    public void checkUserPower(String courseId, String categoryId) {
        // The response comes back to onJsonResponse under request code 38184, which stores state,
        // the restudy id and the CX fields.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);
        this.showLoading(false);
        this.sendRequest(App.baseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", params, 38184, false, false);
    }

    /**
     * 快速重学
     */
    public void fasterRelearn(String courseId) {
        // The response is handled under request code 38194, which shows the server message and
        // reloads page data on success.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        this.showLoading(false);
        this.sendRequest(App.baseUrl + "/myStudyCenter/fasterRelearn", "【我的课程】快速重学课程", params, 38194, false, false);
    }

    /**
     * 【班级】获取班级页面数据
     */
    public void loadClassPageData(String courseId, String categoryId) {
        // On errcode 0 the whole response is parsed into courseData and message 784 is posted, so
        // the views are filled in the handler. A non-zero errcode only logs errmsg, bad JSON is
        // printed, and a network error shows a toast, leaving the previous courseData in place.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("categoryId", categoryId);
        params.put("courseId", courseId);
        HttpUtils.request(context, pageName, App.baseUrl + "/class/getClassPageData", "【班级】获取班级页面数据", params, (json) -> {
            try {
                JSONObject jsonobject = new JSONObject(json);
                if (jsonobject.optInt("errcode") == 0) {
                    Gson gson = new Gson();
                    courseData = gson.fromJson(jsonobject.toString(), CourseData.class);
                    if (null != courseData) {
                        messageHandler.sendEmptyMessage(784);
                    }
                } else {
                    LogUtils.log("VolleyHttpUtil", jsonobject.optString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (error) -> {
            BaseActivity.showNetworkErrorToast(context);
        });
    }

    /**
     * 第二步_输出考试下课程列表
     */
    private void loadExamCourses(String examId) {
        // examId is the category id. On errcode 0 the response sets categoryStudyType and the
        // title, replaces courseList and rebuilds the tabs. Any other errcode changes nothing
        // except dismissing the loading view.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("type", "2");
        HttpUtils.request(context, pageName, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, (json) -> {
            dismissLoading();
            try {
                JSONObject jsonobject = new JSONObject(json);
                if (jsonobject.optInt("errcode") == 0) {
                    Gson gson = new Gson();
                    HomeSelectCourse homeSelectCourse = gson.fromJson(jsonobject.toString(), HomeSelectCourse.class);
                    categoryStudyType = homeSelectCourse.getCategoryStudyType();
                    // The list is cleared before the size check, so an empty server list leaves
                    // courseList empty and hides the tabs.
                    courseList.clear();
                    // The response title replaces the cached one from loadInitialData, falling
                    // back to examTitle when empty. It appears the next time message 784 is
                    // handled.
                    displayTitle = jsonobject.optString("shortTitle");
                    if (TextUtils.isEmpty(displayTitle)) {
                        displayTitle = jsonobject.optString("examTitle");
                    }
                    if (homeSelectCourse.getCourseList().size() > 0) {
                        courseList.addAll(homeSelectCourse.getCourseList());
                    }
                    // Runs even for an empty list; the list was cleared above, so the tab row is
                    // then hidden.
                    setupCourseTabs();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (error) -> {
            BaseActivity.showNetworkErrorToast(context);
        });
    }

    /**
     * 正式课直播列表 请求参数
     */
    public void loadLiveList(String categoryId) {
        // Sends the courseId field rather than a parameter, so the live list follows the current
        // tab. The response is handled under request code 785.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("categoryid", categoryId);//传考试id
        map.put("courseid", courseId);//传课程的id
        map.put("State", "3");
        map.put("pagesize", "2");
        this.sendRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", map, 785, false, false);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 784) { //接收课程页面数据
                // Only "1" sets the flag. onClick then sends every view except the exam switcher
                // to the signing screen.
                if ("1".equals(courseData.getIsSignAgreetment())) {
                    agreementSigned = true;
                } else {
                    agreementSigned = false;
                }
                examNameView.setText(displayTitle);
                // The adapter is attached again and given the new courseData on every render.
                studyCenterRecycler.setAdapter(studyCenterAdapter);
                studyCenterAdapter.setCourseData(courseData);
                String dayCount = "--";
                // null, empty or "--" shows "--". Otherwise the text is parsed as an integer: "12"
                // shows 12, while "-3" shows "--".
                if (null != courseData.getExamDay() && !courseData.getExamDay().isEmpty() && !courseData.getExamDay().equals("--")) {
                    int day = Integer.parseInt(courseData.getExamDay());
                    if (day >= 0) {
                        dayCount = courseData.getExamDay();
                    } else {
                        dayCount = "--";
                    }
                }
                // Only the day count is coloured, through a font tag that Html.fromHtml turns into
                // styled text.
                String countText = "距离考试还有<font color='#F5222D'>" + dayCount + "</font>天";
                remainingDaysView.setText(Html.fromHtml(countText));
                updateStatistics(courseData);
                // 为 1 时加载直播列表，否则隐藏直播区域
                if (courseData.getIsShowLive() == 1) {
                    rootView.findViewById(R.id.recently_live_ll).setVisibility(View.VISIBLE);
                    // Its response goes to case 785 of onJsonResponse and from there to
                    // setupLiveList.
                    loadLiveList(categoryId);
                } else {
                    rootView.findViewById(R.id.recently_live_ll).setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Assigned when the fragment object is constructed, before onCreateView, so setupListeners can
     * use it.
     */
    private StudyCenterAdapter studyCenterAdapter = new StudyCenterAdapter();

    private void updateStatistics(CourseData courseData) {
        // The exercise count is shown as given, followed by the question-count unit.
        brushCountView.setText(courseData.getShuatiCount() + "道题");
        String liveTime = courseData.getLiveTimeLength();
        String vodTime = courseData.getVodTimeLength();
        liveTimeView.setText(formatDuration(liveTime));
        vodTimeView.setText(formatDuration(vodTime));
    }

    /**
     * Takes a total number of seconds as decimal text. hour is time/3600, minute is the leftover
     * minutes, and second is time%60 (the chained modulo reduces to that). Hours are left out when
     * zero, and minutes too when both are zero. Examples: 45 gives 45秒, 125 gives 2分5秒, 3725 gives
     * 1时2分5秒, 3605 gives 1时0分5秒.
     */
    public static String formatDuration(String strTime) {
        int time = Integer.valueOf(strTime);
        int second = time % 3600 % 60 % 60;
        int minute = (time / 60) % 60;
        int hour = time / 3600;
        if (minute < 1) {
            if (hour == 0) {
                return second + "秒";
            }
            return hour + "时" + minute + "分" + second + "秒";
        } else if (minute >= 1 && minute < 10) {
            if (hour == 0) {
                return minute + "分" + second + "秒";
            }
            return hour + "时" + minute + "分" + second + "秒";
        }
        if (hour == 0) {
            return minute + "分" + second + "秒";
        }
        return hour + "时" + minute + "分" + second + "秒";
    }

    private void parseStudyState() {
        // Maps the server state to studyStatus for showStatusPrompt. "2" and any unlisted code
        // match no case, so studyStatus keeps its previous value.
        if (null != state && !state.isEmpty()) {
            switch (state) {
                case "0":
                    studyStatus = 0;  //不可学习
                    break;
                case "1":
                    studyStatus = 3;  //签署
                    break;
                case "13":
                    studyStatus = 13; //定金单支付尾款
                    break;
                case "3":
                    studyStatus = 0;  //不可学习
                    break;
                case "4":
                    studyStatus = 1;  //重学
                    break;
                case "5":
                    studyStatus = 2; //解冻
                    break;
                default:
                    break;
            }
        } else {
            // An empty state opens the advisor dialog, but a second empty state within 2000 ms of
            // the last one shows nothing.
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                showMessageDialog("异常情况，详情请咨询您的私人学习顾问");
                lastToastTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * 请求出错时显示无网络布局
     */
    @Override
    protected void onRequestError(int requestCode) {
        // Shows the no-network layout and clears the loading view; the retry button in that layout
        // calls loadInitialData.
        super.onRequestError(requestCode);
        setNetworkVisible(false);
        dismissLoading();
    }

    @Override
    protected void onJsonResponse(JSONObject jo, int action) throws Exception {
        switch (action) {
            case 38184:// 【新官网学习中心】检查用户权限状态
                dismissLoading();
                if (jo.optInt("errcode") == 0) {
                    if (jo.has("state")) {
                        state = jo.optString("state");
                        parseStudyState();
                    }
                    if (jo.has("id")) {
                        restudyId = jo.optString("id");
                    }
                    if (jo.has("CXMark")) {
                        cxMark = jo.optString("CXMark");
                    }
                    if (jo.has("CXState")) {
                        cxState = jo.optString("CXState");
                    }
                }
                break;
            case 785://【直播】获取直播列表
                dismissLoading();
                if (jo.optInt("errcode") == 0) {
                    liveListData = new Gson().fromJson(jo.toString(), LiveListData.class);
                    // For the two listed category ids the data is stored but the list view is not
                    // rebuilt.
                    if (!"1246".equals(categoryId) && !"1244".equals(categoryId)) {
                        setupLiveList(liveListData);
                    }
                }
                break;
            case 38194://【我的课程】快速重学课程
                dismissLoading();
                if (jo.optInt("errcode") == 0) {
                    // Success and failure both show the server's errmsg; only success reloads.
                    showMessageDialog(jo.optString("errmsg"));
                    // After a successful fast relearn, page data is reloaded for the selected
                    // course.
                    loadClassPageData(courseId, categoryId);
                } else {
                    showMessageDialog(jo.optString("errmsg"));
                }
                break;
        }
    }

    @Override
    protected void onRequestEnd(int requestCode) {
        // Clears the loading view when any request ends.
        dismissLoading();
    }

    @Override
    protected void onRequestFailed(int requestCode, int errCode, String errMsg) {
        // Also clears the loading view after a failed request, once the superclass has handled it.
        super.onRequestFailed(requestCode, errCode, errMsg);
        dismissLoading();
    }

    private void setupLiveList(LiveListData data) {
        // A new adapter is built for each response. The empty view appears whenever the list has
        // no items.
        liveAdapter = new VipListAdapter(context, data.getVip_list(), pageName);
        liveListView.setAdapter(liveAdapter);
        liveListView.setEmptyView(liveEmptyLayout);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Uses the category id from the cached home courses and the tapped item's
                    // course fields. Any exception while building or checking is printed and the
                    // tap is ignored.
                    CourseEntryHelper courseEntryClick = new CourseEntryHelper(context, String.valueOf(App.getInstance().homeCourses.getCategoryId()),
                            liveAdapter.getVipItem(position).getCourseId(), liveAdapter.getVipItem(position).getCourseName(), null);
                    // The inherited context is cast to BaseActivity for the live setup.
                    courseEntryClick.setLiveInfo((BaseActivity) context, liveAdapter
                                    .getVipItem(position).getChannelNumber(),
                            liveAdapter.getVipItem(position).getType(), liveAdapter
                                    .getVipItem(position).getCourseId(), liveAdapter
                                    .getVipItem(position).getShortCourseName(),
                            liveAdapter.getVipItem(position).getLivemodule_title());
                    courseEntryClick.checkPermission(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 点击任意一项跳签订协议界面
        if (agreementSigned && R.id.bkkt_switch_exam_tv != v.getId()) {
            Intent intent = new Intent(mainActivity, SignAnAgreementActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("from", false);
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
            case R.id.number_of_questions://做题数目
                if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                    showStatusPrompt();
                    return;
                }
                if (categoryStudyType == 1) {
                    new CourseStatusLauncher(mainActivity, courseId).launch();
                } else {
                    Intent questionIntent = new Intent(mainActivity, QuestionBankStudyHistoryActivity.class).putExtra("courseId", courseId).putExtra("categoryId", categoryId);
                    startActivity(questionIntent);
                }
                return;
            case R.id.myclassframent_no_network_refresh:// 无网络时重新加载
                // Sends the course-list and permission requests again; the no-network layout
                // itself stays as it is here.
                loadInitialData();
                break;
            case R.id.live_times_ll://直播 正式课
                if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                    showStatusPrompt();
                    return;
                }
                if (categoryStudyType == 1) {
                    new CourseStatusLauncher(mainActivity, courseId).launch();
                } else {
                    Intent liveCountIntent = new Intent(mainActivity, LiveOrVideoCountActivity.class);
                    liveCountIntent.putExtra("examid", categoryId);
                    liveCountIntent.putExtra("courseId", courseId);
                    liveCountIntent.putExtra("isFromLivePage", true);
                    startActivity(liveCountIntent);
                }
                return;
            case R.id.video_times_ll: // 录播
                if (!TextUtils.isEmpty(state) && !state.equals("2")) {
                    showStatusPrompt();
                    return;
                }
                if (categoryStudyType == 1) {
                    new CourseStatusLauncher(mainActivity, courseId).launch();
                } else {
                    Intent videoCountIntent = new Intent(mainActivity, LiveOrVideoCountActivity.class);
                    videoCountIntent.putExtra("examid", categoryId);
                    videoCountIntent.putExtra("courseId", courseId);
                    startActivity(videoCountIntent);
                }
                return;
            case R.id.bkkt_callphone:
                showCallPhoneDialog();
                break;
            case R.id.bkkt_switch_exam_tv:
                // 切换考试
                Intent switchExamIntent = new Intent(mainActivity, SelectExaminActivity.class);
                switchExamIntent.putExtra("examId", categoryId);
                switchExamIntent.putExtra("showtag", 5);
                startActivity(switchExamIntent);
                break;
            default:
                break;
        }
    }

    private void showCallPhoneDialog() {
        // Builds a bottom-anchored dialog sized to the full display. Tapping outside or pressing
        // back closes it.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(
                R.layout.com_dial_phone_popw_layout, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Dialog标题
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);// 使半透明效果

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 首先获得屏幕的分辨率
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        // 获得对话框当前的参数值
        lp = window.getAttributes();
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        window.setAttributes(lp);
        view.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer and then closes the dialog.
                dialPhone("0000000000");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public void dialPhone(String num) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        startActivity(intent);
    }


    private Dialog createPromptDialog(Context context, String buttonText, String content, final OnBtnClickListener listener) {
        // Builds a centred, full-width dialog. Cancel dismisses it, but the confirm button only
        // runs the listener and does not dismiss. The dialog therefore stays open until onResume
        // dismisses promptDialog when the user comes back.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(
                R.layout.act_trylogin_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Dialog标题
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);// 使半透明效果

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
        final TextView cancelTv = (TextView) view.findViewById(R.id.sevaluate_leave);
        final TextView okTv = (TextView) view.findViewById(R.id.evaluate_evaluate);
        contentTv.setText(content);
        okTv.setText(buttonText);
        cancelTv.setOnClickListener((v) -> dismissDialog(dialog, v));

        okTv.setOnClickListener((v) -> invokeCallback(listener, v));
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * The view argument exists only to fit the click-lambda shape and is ignored.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void invokeCallback(OnBtnClickListener listener, View v) {
        // A null listener turns the confirm button into a no-op.
        if (listener != null) {
            listener.OnBtnClick();
        }
    }

    /**
     * Turns studyStatus into a dialog with a matching action. For statuses 1, 2 and 3,
     * categoryStudyType 1 starts CourseStatusLauncher instead, while 0 and 13 always show their
     * dialog. Any other value shows nothing. The dialog is kept in promptDialog so onResume can
     * close it.
     */
    private void showStatusPrompt() {
        // Cleared first so that a status with no dialog leaves no old dialog for onResume to
        // dismiss.
        promptDialog = null;
        switch (studyStatus) {
            case 0:   //未选课
                promptDialog = createPromptDialog(context, "去选课", "你还不能学习此课程哦~", () -> openVipCourses());
                promptDialog.show();
                break;
            case 1:  //重学
                if (categoryStudyType == 1) {
                    new CourseStatusLauncher(mainActivity, courseId).launch();
                    break;
                }
                promptDialog = createPromptDialog(context, "申请重学", "课程已过期，申请重学通过后方可继续学习~", () -> onRestudyClicked());
                promptDialog.show();
                break;
            case 2://冻结
                if (categoryStudyType == 1) {
                    new CourseStatusLauncher(mainActivity, courseId).launch();
                    break;
                }
                promptDialog = createPromptDialog(context, "申请解冻", "课程已冻结，解除冻结后方可继续学习~", () -> openVipCourseList());
                promptDialog.show();
                break;
            case 3:  //去签署
                if (categoryStudyType == 1) {
                    new CourseStatusLauncher(mainActivity, courseId).launch();
                    break;
                }
                promptDialog = createPromptDialog(context, "立即签署", "您还未签署相关协议，请签署后再来学习~", () -> openSignAgreement());

                promptDialog.show();
                break;
            case 13:    //定金单支付尾款
                promptDialog = createPromptDialog(context, "支付尾款", "定金单学习时间已结束\n请支付尾款后继续学习", () -> openMyOrder());

                promptDialog.show();
                break;
            default:
                break;
        }
    }

    private void openVipCourses() {
        startActivity(new Intent(mainActivity, VIPCoursesActivity.class));
    }

    /**
     * Empty cxMark always triggers a fast relearn. If cxMark is set and categoryId is non-empty,
     * only the three listed ids trigger it and any other id does nothing. If categoryId is empty,
     * cxMark "1" opens the restudy form with restudyId. For example, cxMark "1" with category
     * "1210" relearns, and with "999" nothing happens.
     */
    private void onRestudyClicked() {
        if (!TextUtils.isEmpty(cxMark)) {
            if (!TextUtils.isEmpty(categoryId)) {
                if ("1210".equals(categoryId) || "1016".equals(categoryId) || "1162".equals(categoryId)) {
                    fasterRelearn(courseId);
                }
            } else {
                if ("1".equals(cxMark)) {
                    startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class)
                            .putExtra("courseId", courseId).putExtra("coursetype", "").putExtra("coursename", App.getInstance().currentCourse.getTitle())// 课程名称
                            .putExtra("validity", "").putExtra("id", restudyId)// 申请重学id
                            .putExtra("CategoryID", categoryId));
                }

            }
        } else {
            fasterRelearn(courseId);

        }
    }

    private void openVipCourseList() {
        // Opens the VIP course list with a "state" extra of "3".
        startActivity(new Intent(getActivity(), MyVIPCourseActivity.class).putExtra("state", "3"));

    }

    private void openSignAgreement() {
        // Same target and extras as the agreement redirect in onClick.
        startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));

    }

    private void openMyOrder() {
        startActivity(new Intent(context, MyOrderActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any prompt left open when the user went to the dialog's target screen.
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
        try {
            // If courseData is cached and the selected tab still matches courseId, the page is
            // shown again from cache through message 784; otherwise it is requested. On the first
            // resume courseData is null, so a request is made. An empty courseList makes get
            // throw, and the catch prints the error, so neither branch runs.
            if (courseData != null && courseList != null && courseList.get(selectedTabIndex).getId(true).equals(courseId)) {  //如果courseId和跳转回来时的一致 则不用重新加载
                messageHandler.sendEmptyMessage(784);
            } else {
                loadClassPageData(courseId, categoryId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
