/*
 * Shows the live-class schedule for the current exam category as a list, with course tabs and an
 * optional switch between two teachers. Loading starts in onCreateView, where initCategory
 * requests the category's courses. That response fills courseList with a leading all-courses
 * entry, rebuilds the tabs and posts a message that requests the whole category's live list. Tab
 * and teacher choices send further list requests; onJsonResponse parses them into livePreviews,
 * which the adapter shares, and uiHandler renders them. After each render a self-reposting
 * runnable redraws the state label of every visible row once per second until it is removed.
 */
package com.wellera.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.LiveDownPDFActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.SyllabusActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.bean.BuyedCategory;
import com.wellera.bean.DoubleTeacher;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LivePreview;
import com.wellera.utils.CourseEntryHelper;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.CircleNetworkImage;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment handles its own clicks for the calendar, filter and buy views. The request codes
 * below come back through onRequestError and onJsonResponse, while the message codes are handled
 * by uiHandler; RE_CATEGORY appears in both switches.
 */
public class LiveCourseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 刷新直播列表
     */
    private static final int DO_RENDER = 2;
    /**
     * Used as a handler message that triggers resetData and also as a request code whose response
     * is parsed into buyedCategory.
     */
    private static final int RE_CATEGORY = 777;
    private static final int RE_V_CATEGORY = 1;
    /**
     * Handler message that only rebuilds the tabs from the current courseList.
     */
    private static final int M_PLAY_CATEGORY = 15;
    /**
     * Posted once the course list has loaded, so that the live list for the whole category is
     * requested after the tabs exist.
     */
    private static final int MESSAGE_REFRESH_CATEGORY = 1824;
    /**
     * Shared by loadLiveList and loadLiveListFor, so responses filtered by category and by course
     * or teacher are handled by the same branch.
     */
    private static final int REQUEST_LIVE_LIST = 4872;
    private static final int REQUEST_STATES = 38184;
    /**
     * The response decides whether the teacher switch is shown; a failure falls back to filtering
     * allPreviews locally.
     */
    private static final int REQUEST_DOUBLE_TEACHER = 2430278;
    private MainActivity mainActivity;
    private View teacherView;
    /**
     * Each text view's tag holds the teacher id set from the double-teacher response, and a click
     * on either sends that id with the list request.
     */
    private TextView teacherOneText, teacherTwoText;
    // 标题栏=============================
    public TextView titleBarName;
    private ImageView filterIcon, calendarIcon;

    //筛选课程=============================
    private TabLayout courseTabs;
    private LinearLayout tabContainer;

    /**
     * Set to true only when the purchase state is "2"; updateBuyState resets it to false for every
     * other non-empty state.
     */
    private boolean hasPower;
    private ListView listView;
    private PreviewAdapter previewAdapter;
    /**
     * Rows currently displayed. After the first setData call the adapter holds this same list
     * object, so clear and addAll here change the adapter's rows directly.
     */
    private List<LivePreview> livePreviews = new ArrayList<>();
    private List<LivePreview> allPreviews = new ArrayList<>();//所有的数据
    private LinearLayout noDataView;//无数据显示的view
    /**
     * Set by the focus search in showLiveList and filterPreviews: 1 once a row is found whose end
     * time has not passed, otherwise 0.
     */
    public int liveFlag = 0;// 0 无直播 1 有直播
    /**
     * Index the list scrolls to: the first row whose end time has not passed, or the last row when
     * every row has ended. bindTimerState also uses it to force the highlighted style on this row.
     */
    public int focusPosition=0;
    private RelativeLayout listContainer;
    /**
     * Time of the last shown purchase-state message. Texts are only updated when more than 2000 ms
     * have passed since this time.
     */
    private long lastToastTime;
    private RelativeLayout networkLayout, noBuyLayout;
    private TextView classText;
    /**
     * Filled from the REQUEST_STATES response. Only state drives behaviour here, through
     * updateBuyState.
     */
    private String id, cxMark, cxState, state = "";
    private boolean firstLoad = true;//第一次加载列表
    private TextView gotoBuyButton;
    public String categoryName;
    public String categoryId;
    private BuyedCategory buyedCategory;
    /**
     * Course behind the selected tab. It starts as the all-courses entry after the course list
     * loads, and the teacher buttons and the error fallback read its id and title.
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    private LinearLayout liveFragmentContainer;
    private RelativeLayout titleBar;
    /**
     * Set by updateBuyState to 0, 1, 2 or 3 for purchase states "3", "4", "5" and "1"
     * respectively.
     */
    private int buyState;
    private TextView showText;
    /**
     * Id of the selected tab's course, copied at the end of onTabSelected. The double-teacher
     * branch reads it when the course has fewer than two teachers.
     */
    private String selectedCourseId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity; the network checks and the offline dialog use
        // this reference.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_live_new, null);
        // Order matters: initViews finds the views, initCategory starts the course request, and
        // initListeners creates the adapter. The course response later calls refreshTabs, whose
        // tab selection reads courseList.
        initViews(view);
        initCategory();
        initListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        listContainer = view.findViewById(R.id.vipclass_rl);
        listView = view.findViewById(R.id.vipclass_lv);
        noDataView = view.findViewById(R.id.vipclass_noData);
        showText = view.findViewById(R.id.text_vipclass_show);
        teacherView = view.findViewById(R.id.teacher_view);
        teacherOneText = view.findViewById(R.id.teacher_1);
        teacherTwoText = view.findViewById(R.id.teacher_2);
        titleBar = view.findViewById(R.id.title_bar);
        titleBarName = view.findViewById(R.id.title_bar_name);
        filterIcon = view.findViewById(R.id.filtrate_text);
        courseTabs = view.findViewById(R.id.live_course_tl);
        tabContainer = view.findViewById(R.id.tablinear);
        calendarIcon = view.findViewById(R.id.calendar_watch_text);
        liveFragmentContainer = view.findViewById(R.id.my_live_fragment);
        networkLayout = view.findViewById(R.id.rl_network);
        noBuyLayout = view.findViewById(R.id.no_buy_class_rl);
        gotoBuyButton = view.findViewById(R.id.goto_buyclass);
        classText = view.findViewById(R.id.class_text);
        // The buy button starts hidden and nothing in this code makes it visible again, although
        // updateBuyState changes its label.
        gotoBuyButton.setVisibility(View.GONE);

        calendarIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        gotoBuyButton.setOnClickListener(this);
        showText.setMovementMethod(LinkMovementMethod.getInstance());

        // With an empty adapter the ListView shows noDataView in place of the rows.
        listView.setEmptyView(noDataView);
    }

    /**
     * Reads the exam chosen on the home screen from the App singleton and requests its courses. If
     * no exam is stored, it only shows a failure toast and nothing is loaded.
     */
    private void initCategory() {
        if (App.getInstance().homeCourses != null) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            categoryName = App.getInstance().homeCourses.getShortTitle();
            // The short title is preferred for the header, and the full exam title is the fallback
            // when it is empty.
            if (TextUtils.isEmpty(categoryName)) {
                categoryName = App.getInstance().homeCourses.getExamTitle();
            }
            loadCoursesByExam(categoryId);

            // Replaces the app-wide current category with a fresh bean that carries only this
            // category id.
            App.getInstance().currentBuyedCategory = new BuyedCategory.ListBean();
            App.getInstance().currentBuyedCategory.setCategoryId(categoryId);
        } else {
            ToastUtils.makeText(context, "获取数据失败,请切换考试后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DO_RENDER:
                    // An empty result skips setData, but the adapter may already share the
                    // livePreviews list, in which case the clear before this message has already
                    // emptied it and showLiveList redraws that state.
                    if (livePreviews != null && livePreviews.size() > 0) {
                        previewAdapter.setData(livePreviews);
                    }
                    showLiveList();
                    break;
                case RE_CATEGORY:
                    resetData();
                    break;
                case M_PLAY_CATEGORY:
                	refreshTabs();
                	break;
                case MESSAGE_REFRESH_CATEGORY:
                	refreshCategory();
                	break;
                default:
                    break;
            }
        }

    };

    /**
     * Refreshes the state label of each visible row and then schedules itself again, so it keeps
     * running once per second until removeCallbacks or onDestroy stops it.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            // getLastVisiblePosition returns a negative value when no row is laid out, so the loop
            // is skipped for an empty list.
            if (lastVisiblePosition >= 0) {
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    // Child views are indexed from the first visible row. For example, with rows 5
                    // to 8 visible, row 7 is child 2.
                    View convertView = listView.getChildAt(i - firstVisiblePosition);
                    if (convertView != null) {
                        previewAdapter.bindTimerState(i, (PreviewAdapter.ViewHolder) convertView.getTag());
                    }
                }
            }
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 初始化监听器
     */
    private void initListeners() {
        previewAdapter = new PreviewAdapter();
        listView.setAdapter(previewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Items come from the adapter's getItem, so the cast yields the LivePreview at
                    // that position.
                    LivePreview preview = (LivePreview) parent.getItemAtPosition(position);
                    String c_id;
                    // The fragment's category id is preferred, and the exam stored in App is the
                    // fallback when it is empty.
                    if (!TextUtils.isEmpty(categoryId)) {
                        c_id = categoryId;
                    } else {
                        c_id = String.valueOf(App.getInstance().homeCourses.getCategoryId());
                    }

                    CourseEntryHelper helper = new CourseEntryHelper(context, c_id, preview.getCourseId(), preview.getCourseName(), null);
                    helper.setLiveInfo((BaseActivity) context, preview.getChannelNumber(), preview.getType(), preview.getCourseId(), preview.getShortCourseName(), preview.getLivemodule_title());
                    // The helper receives the channel, type and module title and performs its
                    // permission check before any live room is opened. Any exception during the
                    // click is only printed.
                    helper.checkPermission(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        courseTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Without a network the selection changes visually but no list is requested and
                // selectedCourse is not updated.
                if(!NetworkUtils.isNetworkAvailable(mainActivity)){
                    return;
                }
                int position = tab.getPosition();
                // Tab positions match courseList indices because refreshTabs adds one tab per
                // entry in list order.
                selectedCourse = courseList.get(position);
                // The pseudo entry for all courses loads the whole category and hides the teacher
                // switch. Every real course first asks the server for its teachers.
                if ("全部课程".equals(selectedCourse.getTitle())) {
                    teacherView.setVisibility(View.GONE);
                    loadLiveList(categoryId);
                } else {
                    loadDoubleTeacher(selectedCourse.getId());
                }
                selectedCourseId = selectedCourse.getId();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Highlights the first teacher, greys the second, and loads the course's list for the
        // teacher id stored in the tag. The double-teacher response also triggers this by calling
        // performClick.
        teacherOneText.setOnClickListener(v -> {
            teacherOneText.setTextColor(getResources().getColor(R.color.g2A303C));
            teacherTwoText.setTextColor(getResources().getColor(R.color.g999999));
            loadLiveListFor(selectedCourse.getId(), (String) teacherOneText.getTag());
        });

        teacherTwoText.setOnClickListener(v -> {
            teacherTwoText.setTextColor(getResources().getColor(R.color.g2A303C));
            teacherOneText.setTextColor(getResources().getColor(R.color.g999999));
            loadLiveListFor(selectedCourse.getId(), (String) teacherTwoText.getTag());
        });
    }
    /**
     * 过滤后所有课程列表
     * @param course
     */
    private void filterPreviews(HomeSelectCourse.CourseListBean course) {
        liveFlag = 0;
        focusPosition=0;
        // Stops the per-second refresh before the rows are replaced, so the runnable never runs
        // twice at once.
        uiHandler.removeCallbacks(refreshRunnable);
        List<LivePreview> previewList = new ArrayList<>();
        if (allPreviews != null && allPreviews.size() > 0) {
            for (int i = 0; i < allPreviews.size(); i++) {
                LivePreview livePreview = allPreviews.get(i);
                if (TextUtils.equals(livePreview.getCourseName(), course.getTitle())) {
                    previewList.add(livePreview);
                } else {
                    if (TextUtils.equals("全部课程", course.getTitle())) {
                        previewList.add(livePreview);
                    }
                }
            }
        }
        livePreviews.clear();
        livePreviews.addAll(previewList);
        previewAdapter.setData(livePreviews);
        if (livePreviews.size() > 0) {
            // Restarts the per-second state refresh only when there are rows to update.
            uiHandler.postDelayed(refreshRunnable, 1000);
        }
        liveFlag = 0;
        if (livePreviews.size() > 0) {
            // The last row is the default focus. Example: three rows ending yesterday, tomorrow
            // and next week give focus 1 and liveFlag 1; if all three have ended, focus stays at 2
            // and liveFlag stays 0.
            focusPosition = livePreviews.size() - 1;
            for (int i = 0; i < livePreviews.size(); i++) {
                // Once a focus row is found, every later row is skipped, so the first row whose
                // end has not passed wins.
                if (liveFlag != 0) {
                    continue;
                }
                LivePreview preview = livePreviews.get(i);
                long end = 0;
                // A row whose end date fails to parse keeps end at 0, which is in the past, so it
                // is never chosen as the focus.
                try {
                    end = preview.getEndDate().getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (end - System.currentTimeMillis() >= 0) {
                    focusPosition = i;
                    liveFlag = 1;
                }
            }
            listView.setSelection(focusPosition);
        }
    }

    /**
     * Empties both lists and stops the timer before reloading the courses, so no stale rows are
     * refreshed. The tabs are rebuilt from the new course response.
     */
    public void resetData() {
        livePreviews.clear();
        allPreviews.clear();
        uiHandler.removeCallbacks(refreshRunnable);
        liveFlag = 0;
        focusPosition=0;
        selectedCourse = null;
        loadCoursesByExam(categoryId);
    }

    /**
     * Does nothing until both the id and the name are known. Otherwise it sets the header to the
     * category name, replacing the exam title set by the course response, and requests the live
     * list for the whole category.
     */
    private void refreshCategory() {
        if (categoryId == null) {
            return;
        }
        if (categoryName == null) {
            return;
        }
        titleBarName.setText(categoryName);
        loadLiveList(categoryId);
    }

    private void loadDoubleTeacher(String course_id) {
        // The result arrives in onJsonResponse or onRequestError under REQUEST_DOUBLE_TEACHER.
        showLoading(false);
        HashMap<String, String> form = new HashMap<>();
        form.put("sessionid", App.getAccount(context).getSessionid());
        form.put("uid", App.getAccount(context).getUid());
        form.put("courseid", course_id);
        sendRequest(App.baseUrl + "/live/getDoubleTeacherList", "查询课程下双师直播模块老师列表", form, REQUEST_DOUBLE_TEACHER, false, false);
    }

    public void loadCoursesByExam(String examId) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channel);
        params.put("type", "2");
        // The lambda uses this copy of examId, which shadows the field of the same name.
        final String categoryId = examId;
        HttpUtils.request(context, pageName, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, response -> {
            dismissLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A non-zero errcode leaves courseList and the tabs as they were. A response
                // without courseList throws a JSONException, which is caught and printed.
                if (jsonObject.optInt("errcode") == 0) {
                    BuyedCategory.ListBean bean = new BuyedCategory.ListBean();
                    bean.setTitle(jsonObject.optString("examTitle"));
                    bean.setCategoryId(categoryId);
                    JSONArray jsonArray = jsonObject.getJSONArray("courseList");
                    courseList.clear();
                    titleBarName.setText(jsonObject.optString("examTitle"));
                    // With no courses the no-purchase panel appears, and refreshTabs hides the tab
                    // bar because courseList was just cleared.
                    if (jsonArray.length() == 0) {
                        noBuyLayout.setVisibility(View.VISIBLE);
                        refreshTabs();
                    } else {
                        noBuyLayout.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Inserts the all-courses pseudo entry once, before the first real
                            // course, so courseList holds n + 1 entries for n courses and index 0
                            // is always that entry.
                            if (i==0){
                                HomeSelectCourse.CourseListBean item = new HomeSelectCourse.CourseListBean();
                                item.setTitle("全部课程");
                                item.setId("100000");
                                item.setShortTitle("全部课程");
                                courseList.add(item);
                            }
                            HomeSelectCourse.CourseListBean course;
                            JSONObject object = jsonArray.optJSONObject(i);
                            Gson gson = new Gson();
                            course = gson.fromJson(object.toString(), HomeSelectCourse.CourseListBean.class);
                            courseList.add(course);
                        }
                        // The pseudo entry becomes the current selection before the tabs are
                        // rebuilt.
                        selectedCourse = courseList.get(0);
                        refreshTabs();
                        // Sent as a message so that refreshCategory runs after this callback
                        // returns.
                        uiHandler.sendEmptyMessage(MESSAGE_REFRESH_CATEGORY);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // A failed course request only shows the network error toast; the current list and
            // tabs stay as they were.
            BaseActivity.showNetworkErrorToast(context);
        });
    }

    /**
     * Requests every live class of a category. The response is handled in the REQUEST_LIVE_LIST
     * branch, which replaces the displayed rows.
     */
    private void loadLiveList(String categoryId) {
        HashMap<String, String> form = new HashMap<>();
        form.put("uid", App.getAccount(context).getUid());
        form.put("sessionid", App.getAccount(context).getSessionid());
        form.put("categoryid", categoryId);
        sendRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", form, REQUEST_LIVE_LIST, true, true);
    }

    /**
     * Filters by course and optionally by teacher; a null or empty value leaves that field out of
     * the form. No category id is sent.
     */
    private void loadLiveListFor(String courseId, String teacherId) {
        HashMap<String, String> form = new HashMap<>();
        form.put("uid", App.getAccount(context).getUid());
        form.put("sessionid", App.getAccount(context).getSessionid());
        if (courseId != null && !courseId.equals("")) {
            form.put("courseid", courseId);
        }
        if (teacherId != null && !teacherId.equals("")) {
            form.put("teacherid", teacherId);
        }
        sendRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", form, REQUEST_LIVE_LIST, true, true);
    }

    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        switch (requestCode) {
            case REQUEST_DOUBLE_TEACHER:
                // When the teacher lookup fails, the rows are filtered locally from allPreviews
                // using the selected course's title.
                filterPreviews(selectedCourse);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) throws Exception {
        super.onJsonResponse(json, requestCode);
        switch (requestCode) {
            case RE_CATEGORY:
                // Passing true hides the no-network layout (see setNetworkVisible).
                setNetworkVisible(true);
                dismissLoading();
                buyedCategory = new Gson().fromJson(json.toString(), BuyedCategory.class);
                break;
            case RE_V_CATEGORY:
                setNetworkVisible(true);
                dismissLoading();
                buyedCategory = new Gson().fromJson(json.toString(), BuyedCategory.class);
                break;
            case REQUEST_LIVE_LIST:
                List<LivePreview> previewList = new ArrayList<>();
                // A response without vip_list, or with an empty one, gives an empty previewList,
                // which clears the displayed rows.
                if (json.has("vip_list")) {
                    JSONArray array = json.optJSONArray("vip_list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject preview = array.optJSONObject(i);
                            LivePreview livePreview = new Gson().fromJson(preview.toString(), LivePreview.class);
                            previewList.add(livePreview);
                            // allPreviews is only appended to here, once per channel number, and
                            // emptied in resetData. It is the source that filterPreviews searches
                            // when the teacher request fails.
                            boolean known = false;
                            for (LivePreview p : allPreviews) {
                                known |= TextUtils.equals(p.getChannelNumber(), livePreview.getChannelNumber());
                            }
                            if (!known) {
                                allPreviews.add(livePreview);
                            }
                        }
                    }
                }
                livePreviews.clear();
                livePreviews.addAll(previewList);
                // When the fragment is not attached, rendering is delayed by one second; otherwise
                // it is queued at once.
                if (!isAdded()) {
                    uiHandler.sendEmptyMessageDelayed(DO_RENDER, 1000);
                } else {
                    uiHandler.sendEmptyMessage(DO_RENDER);
                }
                dismissLoading();
                break;
            case REQUEST_DOUBLE_TEACHER:
                DoubleTeacher doubleTeacher = new Gson().fromJson(json.toString(), DoubleTeacher.class);
                // The teacher switch is shown only for two or more teachers. The teacher with
                // isUserBind "1" fills the first slot and is clicked programmatically, which
                // requests that teacher's list. Every other teacher is written to the second slot,
                // so the last one wins; if no teacher is bound, no list request is made in this
                // branch.
                if (doubleTeacher.getTeacherList() != null && doubleTeacher.getTeacherList().size() > 1) {
                    teacherView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < doubleTeacher.getTeacherList().size(); i++) {
                        if ("1".equals(doubleTeacher.getTeacherList().get(i).getIsUserBind())) {
                            teacherOneText.setText(doubleTeacher.getTeacherList().get(i).getTeachername());
                            teacherOneText.setTag(doubleTeacher.getTeacherList().get(i).getTeacherId());
                            teacherOneText.performClick();
                        } else {
                            teacherTwoText.setText(doubleTeacher.getTeacherList().get(i).getTeachername());
                            teacherTwoText.setTag(doubleTeacher.getTeacherList().get(i).getTeacherId());
                        }
                    }
                } else {
                    // With one teacher or none, the course's list is requested without a teacher
                    // id and the switch is hidden.
                    loadLiveListFor(selectedCourseId, null);
                    teacherView.setVisibility(View.GONE);
                }
                break;
            case REQUEST_STATES:
                dismissLoading();
                // Each field is updated only when present, so missing keys keep their earlier
                // values; the state is re-evaluated only when it is present.
                if (json.has("id")) {
                    id = json.optString("id");
                }
                if (json.has("CXMark")) {
                    cxMark = json.optString("CXMark");
                }
                if (json.has("CXState")) {
                    cxState = json.optString("CXState");
                }
                if (json.has("state")) {
                    state = json.optString("state");
                    updateBuyState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.calendar_watch_text:
            	// Both header icons do nothing without a network connection.
            	if(!NetworkUtils.isNetworkAvailable(mainActivity)){
            		return;
            	}
                intent = new Intent(context, SyllabusActivity.class);
                startActivity(intent);
                break;
            case R.id.filtrate_text:
            	if(!NetworkUtils.isNetworkAvailable(mainActivity)){
            		return;
            	}
                checkBuyedCategory();
                break;
            case R.id.no_network_refresh:
                initCategory();
                break;
            case R.id.goto_buyclass:
                intent = new Intent(mainActivity, VIPCoursesActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Returns in both cases, so it has no effect in the shown code.
     */
    private void checkBuyedCategory() {
        if (this.buyedCategory != null && this.buyedCategory.getList() != null) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // A null token removes every pending message and the refresh runnable, so nothing
            // touches the views after the fragment is destroyed.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume without a network, a dialog offers the system settings screen; the
        // cancel button only dismisses the loading indicator.
        if (!NetworkUtils.isNetworkAvailable(mainActivity) && this.isAdded() && context != null) {
            mainActivity.showTwoButtonDialog(getString(R.string.app_alert), getString(R.string.app_no_network) + "\n当前状态下仅限使用离线功能", getString(R.string.app_confirm), new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int which, View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }, getString(R.string.app_cancel), new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int which, View v) {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Rebuilds every tab from courseList in order. removeAllTabs runs first, so repeated calls
     * never duplicate tabs. With an empty list, the tab bar is hidden.
     */
    public void refreshTabs() {
        if (courseTabs == null) {
            return;
        }

        if (courseList != null && courseList.size() > 0) {
            tabContainer.setVisibility(View.VISIBLE);
            courseTabs.removeAllTabs();//移出所有tabs
            //先记录需要选中的tab的index，添加完后再选中该tab
            int currentIndex = 0;
            for (int i = 0; i < courseList.size(); i++) {
                // App.selectedCourseTitle works as a one-time request to open a given course. The
                // first match sets the index and clears the field, so later rebuilds select tab 0.
                // For example, a title matching entry 2 selects the third tab once. Matching uses
                // getTitle(true), while tab labels use the short title.
                if (App.selectedCourseTitle != null && !App.selectedCourseTitle.isEmpty() && App.selectedCourseTitle.equals(courseList.get(i).getTitle(true))) {
                    currentIndex = i;
                    App.selectedCourseTitle = null;
                }
                courseTabs.addTab(courseTabs.newTab().setText(courseList.get(i).getShortTitle()));
            }
            // Selection happens only after all tabs exist, because selecting by index needs that
            // tab to be present.
            courseTabs.getTabAt(currentIndex).select();
        } else {
            tabContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Maps the server purchase state to the no-purchase panel, its button label and its
     * explanation text. An empty state shows a dialog at most once every 2000 ms and leaves the
     * panel unchanged.
     */
    private void updateBuyState() {

        //检查购买当前课程状态
        if (state == null || state.isEmpty()) {
            if (System.currentTimeMillis() - this.lastToastTime > 2000) {
                showMessageDialog("异常情况，详情请咨询您的私人学习顾问");
                this.lastToastTime = System.currentTimeMillis();
            }
            return;
        }
        this.hasPower = false;

        switch (state) {
            case "1"://未签署相关协议
                this.buyState = 3;
                this.noBuyLayout.setVisibility(View.VISIBLE);
                this.gotoBuyButton.setText("立即签署");
                // Within 2000 ms of the previous message, the panel still changes but its
                // explanation text is left unchanged.
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    this.classText.setText("您还未签署相关协议，请签署后再来学习~");
                }
                break;
            case "2"://有权限
                this.noBuyLayout.setVisibility(View.GONE);
                this.hasPower = true;
                LogUtils.log(pageName, "isCheckUserPower: ------------" + hasPower);
                break;
            case "3": //是否去购买:
                this.buyState = 0;
                this.gotoBuyButton.setText("去选课");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    this.classText.setText("课程失效，请购买后重新进入~");
                }
                this.noBuyLayout.setVisibility(View.VISIBLE);
                break;
            case "4": //申请重修
                this.noBuyLayout.setVisibility(View.VISIBLE);
                this.buyState = 1;
                this.gotoBuyButton.setText("申请重学");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    this.classText.setText("课程已过期，申请重学通过后方可继续学习~");
                }
                break;
            case "5": //申请解冻
                this.noBuyLayout.setVisibility(View.VISIBLE);
                this.buyState = 2;
                this.gotoBuyButton.setText("申请解冻");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    this.classText.setText("课程已冻结，解除冻结后方可继续学习~");
                }
                break;
            // States "0" and "13" change nothing, but hasPower was already set to false above.
            case "0":
            case "13":
                break;
            default: //error
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    this.lastToastTime = System.currentTimeMillis();
                    this.classText.setText("未知异常，详情请咨询您的私人学习顾问~");
                }
        }//End 检查购买状态
    }


    /**
     * Redraws the rows, starts the per-second refresh and scrolls to the focus row, using the same
     * rule as filterPreviews. Called from the DO_RENDER message.
     */
    private void showLiveList() {
        previewAdapter.notifyDataSetChanged();
        listContainer.setVisibility(View.VISIBLE);
        if (livePreviews.size() > 0) {
            // A new post is added on each render, and no removeCallbacks is run here first.
            uiHandler.postDelayed(refreshRunnable, 1000);
        }
        liveFlag = 0;
        if (livePreviews.size() > 0) {
            focusPosition = livePreviews.size() - 1;
            for (int i = 0; i < livePreviews.size(); i++) {
                if (liveFlag != 0) {
                    continue;
                }
                LivePreview preview = livePreviews.get(i);
                long end = 0;
                try {
                    end = preview.getEndDate().getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (end - System.currentTimeMillis() >= 0) {
                    focusPosition = i;
                    liveFlag = 1;
                }
            }

        }
        // The flag is cleared on the first render and has no other effect in this code.
        if (firstLoad) {
            firstLoad = false;

        }
        listView.setSelection(focusPosition);
    }

    /**
     * Inner adapter so that rows can read focusPosition, the category id and the fragment's
     * resources. Its rows are the list given to setData.
     */
    public class PreviewAdapter extends BaseAdapter {

        private List<LivePreview> previews = new ArrayList<>();

        public void setData(List<LivePreview> previews) {
            // Keeps the caller's list object rather than a copy, so later changes to livePreviews
            // show up after notifyDataSetChanged.
            this.previews = previews;
            notifyDataSetChanged();
        }

        /**
         * Sets a row's state label from getTimerHintDateLately: "1" means live, "0" means replay,
         * and any other non-null value is treated as a countdown. Called for every getView and by
         * the per-second runnable. It returns early when the fragment is detached, because
         * getResources needs an attached fragment.
         */
        public void bindTimerState(int position, ViewHolder holder) {
            if(!isAdded()){
                return;
            }
            final LivePreview live = (LivePreview) this.getItem(position);
            // getItem returns null for positions past the end, which can happen while the runnable
            // runs over rows from an older layout.
            if (live != null) {
                String timerHint = live.getTimerHintDateLately();
                if (timerHint != null) {
                    holder.stateText.setVisibility(View.VISIBLE);
                    if (timerHint.equals("1")) {
                        holder.stateText.setText("直播中");
                        holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_on, 0);
                        holder.stateText.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                        holder.liveTimerText.setVisibility(View.GONE);
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    } else if (timerHint.equals("0")) {
                        holder.stateText.setText("回放中");
                        holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_off, 0);
                        holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.liveTimerText.setVisibility(View.GONE);
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                    } else {

                        long startTime = 0;
                        try {
                            startTime = live.getStartDate().getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long untilStart = startTime - System.currentTimeMillis();
                        // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int. A start 30
                        // hours away on a row other than the focus row shows grey "未开始"; a start 2
                        // hours away, or any start on the focus row, shows the highlighted "即将开始".
                        // A start date that fails to parse gives startTime 0, which is in the
                        // past, so that row takes the highlighted branch.
                        if (untilStart >= 24 * 3600 * 1000 && position != focusPosition) {
                            holder.stateText.setText("未开始");
                            holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_off, 0);
                            holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                            holder.liveTimerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                            holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            holder.stateText.setText("即将开始");
                            holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_on, 0);
                            holder.stateText.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                            holder.liveTimerText.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                            holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        }
                        // The countdown text is set but the view stays hidden in every branch.
                        holder.liveTimerText.setVisibility(View.GONE);
                        holder.liveTimerText.setText("倒计时 " + timerHint);
                    }
                } else {
                    holder.stateText.setVisibility(View.GONE);
                    holder.liveTimerText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getCount() {
            return previews != null ? previews.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing, which bindTimerState relies
            // on.
            if (position < previews.size()) {
                return previews.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final LivePreview preview;
            // Standard holder reuse: views are looked up once per inflated row and stored in the
            // tag, which the refresh runnable also reads.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_classfragment_listview_live, null);
                holder.avatar = convertView.findViewById(R.id.item_live_teacher_icon);
                holder.dateText = convertView.findViewById(R.id.date_text);
                holder.timeText = convertView.findViewById(R.id.time_text);
                holder.teacherNameText = convertView.findViewById(R.id.techer_name);
                holder.titleText = convertView.findViewById(R.id.title);
                holder.stateText = convertView.findViewById(R.id.state_text);
                holder.liveTimerText = convertView.findViewById(R.id.live_timer);
                holder.courseNameText = convertView.findViewById(R.id.course_name);
                holder.moduleNameText = convertView.findViewById(R.id.moudle_name);
                holder.downloadButton = convertView.findViewById(R.id.id_tv_down);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The first row gets extra top padding and the last row extra bottom padding. A single
            // row matches the first branch and gets 20, 18, 20, 9.
            if (position == 0) {
                convertView.setPadding(20, 18, 20, 9);
            } else if (position == previews.size() - 1) {
                convertView.setPadding(20, 9, 20, 18);
            } else {
                convertView.setPadding(20, 9, 20, 9);
            }

            bindTimerState(position, holder);
            preview = (LivePreview) this.getItem(position);
            // Reformats the yyyy-MM-dd live day as a zero-padded month and day. For example, month
            // 3 and day 5 show "03月05日". If parsing fails, the raw string is shown instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(preview.getLiveday());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date != null ? date : new Date());
            int day = calendar.get(Calendar.DATE);
            int month = (calendar.get(Calendar.MONTH) + 1);
            String stringDay = String.valueOf(day);
            String stringMonth = String.valueOf(month);
            if (day < 10) {
                stringDay = "0" + day;
            }
            if (month < 10) {
                stringMonth = "0" + month;
            }
            holder.dateText.setText(date != null ? stringMonth + "月" + stringDay + "日" : preview.getLiveday());
            holder.timeText.setText(preview.getLiveDuration());
            //加载老师图标
            holder.avatar.setImageUrl(preview.getTeachericon(), App.imageLoader);
            holder.titleText.setText(preview.getTitle());
            holder.teacherNameText.setText(preview.getTeacher());
            holder.courseNameText.setText(preview.getCourseName());
            if (TextUtils.isEmpty(preview.getLivemodule_title())) {
                holder.moduleNameText.setVisibility(View.GONE);
            } else {
                holder.moduleNameText.setVisibility(View.VISIBLE);
                holder.moduleNameText.setText(preview.getLivemodule_title());
            }
            // The listener is replaced on every bind, so a recycled row always opens the preview
            // it currently shows.
            holder.downloadButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {

                    String modelStateValue = "";
                    // Semicolon-separated description: exam title, short course name, the fixed
                    // "课件资料" label, then short course name and module title joined by a dash.
                    modelStateValue = App.getInstance().homeCourses.getExamTitle() + ";" + preview.getShortCourseName() + ";课件资料;" + preview.getShortCourseName() + "-" + preview.getLivemodule_title();
                    String c_id = "";
                    // Unlike the row click, only null falls back to the App exam, so an empty
                    // categoryId is passed through unchanged.
                    if (categoryId != null) {
                        c_id = categoryId;
                    } else {
                        c_id = String.valueOf(App.getInstance().homeCourses.getCategoryId());
                    }
                    Map<String, String> extra = new HashMap<>();
                    extra.put("courseId", preview.getCourseId());
                    extra.put("channelNumber", preview.getChannelNumber());
                    extra.put("modelStateValue",modelStateValue);
                    // Passes the PDF download screen as the target, with the course and channel in
                    // the extras; checkPermission runs before anything opens.
                    CourseEntryHelper helper = new CourseEntryHelper(context, c_id, preview.getCourseId(), preview.getTitle(), LiveDownPDFActivity.class);
                    helper.setExtras(extra);
                    helper.setChannelNumber(preview.getChannelNumber());
                    helper.checkPermission(null);

                }
            });

            return convertView;
        }

        class ViewHolder {
            CircleNetworkImage avatar;
            TextView dateText, timeText, teacherNameText, titleText, stateText, liveTimerText, courseNameText, moduleNameText, downloadButton;
        }

    }

    /**
     * true hides the no-network layout and false shows it, so the argument says whether the
     * network content is visible, not the error panel.
     */
    private void setNetworkVisible(boolean visible) {
        if (visible) {
            this.networkLayout.setVisibility(View.GONE);
        } else {
            this.networkLayout.setVisibility(View.VISIBLE);
        }
    }


}
