/*
 * Shows the live lessons of the exam currently held in App and filters them by course through
 * tabs. onCreateView binds the views and calls loadCategory, whose course request rebuilds
 * courseList and the tabs and then posts message 1824, so showExamTitle runs and requests the live
 * list. Request code 4872 fills allPreviews and displayList from "vip_list" and posts message 2,
 * which refreshes the list and scrolls to the first lesson that has not ended. Selecting a tab
 * rebuilds displayList from allPreviews by course name. While rows exist, refreshRunnable re-binds
 * the state label of every visible row once a second until it is removed.
 */
package com.wellera.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.LiveDownPDFActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.SyllabusActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.bean.BuyedCategory;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LivePreview;
import com.wellera.utils.ApiRequest;
import com.wellera.utils.LiveCourseLauncher2;
import com.wellera.utils.LogUtil;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.CircleNetworkImage;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;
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
 * Implements View.OnClickListener because initViews registers this fragment as the click target
 * for the calendar, filter and buy-class views.
 */
public class LiveFragmentNew extends BaseFragmentNew implements View.OnClickListener {

    private LinearLayout liveContainer, vipClassEmptyView, tabContainer;
    private RelativeLayout networkLayout, vipClassLayout, noBuyClassLayout, titleBar;
    public TextView titleText;
    private ListView vipClassList;
    private LiveCourseAdapter adapter;
    private ImageView filterIcon, calendarIcon;

    /**
     * Same list object the adapter holds after setData, so clearing and refilling it changes the
     * adapter's data directly and only needs a notify.
     */
    private List<LivePreview> displayList = new ArrayList<>();
    /**
     * Every preview from the latest live-list response; filterCourses rebuilds displayList from it
     * without a new request.
     */
    private List<LivePreview> allPreviews = new ArrayList<>();
    private TabLayout tabLayout;
    private TextView vipClassShowText, gotoBuyClassText, classText;
    /**
     * 1 once the search in filterCourses or updateListView finds a lesson whose end time has not
     * passed, else 0.
     */
    public int hasLiveNow = 0;
    /**
     * Row index the list scrolls to; bindTimerState also marks this row as starting soon however
     * far off its start is.
     */
    public int selectedPosition = 0;

    /**
     * Shared by every branch of updateStateView, so any hint or toast there suppresses the next
     * one for 2000 ms.
     */
    private long lastToastTime = 0L;
    private boolean firstLoad = true;
    private boolean powerChecked = false;
    /**
     * Raw sign-state string from request code 38184; updateStateView switches on it.
     */
    private String state = "";
    /**
     * Set by updateStateView to 0, 1, 2 or 3 depending on the state; "0" and "2" leave it
     * unchanged.
     */
    private int stateType;
    private String cxId;
    private String cxMark;
    private String cxState;
    /**
     * One entry per tab in the same order, so a tab position indexes this list directly; when
     * non-empty, index 0 is the synthetic all-courses entry.
     */
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    public HomeSelectCourse.CourseListBean selectedCourse;
    private MainActivity mainActivity;
    private BuyedCategory buyedCategory;
    private String selectedCategoryName = "";
    public String categoryId;
    public String examTitle;

    /**
     * Message codes: 2 refreshes the list after the live list is parsed, 15 rebuilds tabs, 777
     * resets and refetches, and 1824 sets the title and requests the live list.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // An empty list is not passed on, so the adapter keeps its current list;
                    // updateListView still runs so the layout becomes visible and the empty view
                    // can show.
                    if (displayList != null && displayList.size() > 0) {
                        adapter.setData(displayList);
                    }
                    updateListView();
                    break;
                case 15:
                    refreshTabs();
                    break;
                case 777:
                    reset();
                    break;
                case 1824:
                    showExamTitle();
                    break;
            }
        }
    };

    /**
     * Re-binds only the visible rows, so state labels change (for example once a lesson goes live)
     * without rebuilding the whole list.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            int firstVisiblePosition = vipClassList.getFirstVisiblePosition();
            int lastVisiblePosition = vipClassList.getLastVisiblePosition();
            // getLastVisiblePosition returns -1 when no rows are laid out, so the loop is skipped
            // but the runnable still reposts itself.
            if (lastVisiblePosition >= 0) {
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    // Child views are indexed from the first visible row: if positions 5 to 8 are
                    // visible, children 0 to 3 map to data positions 5 to 8.
                    View targetView = vipClassList.getChildAt(i - firstVisiblePosition);
                    if (targetView != null) {
                        LiveCourseAdapter.LiveCourseViewHolder tag = (LiveCourseAdapter.LiveCourseViewHolder) targetView.getTag();
                        adapter.bindTimerState(i, tag);
                    }
                }
            }

            // Reposting keeps the loop alive; it ends only when removeCallbacks or
            // removeCallbacksAndMessages removes it from uiHandler.
            uiHandler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; mainActivity is later used for network
        // checks, dialogs and starting activities.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_live_new, null);
        // initViews must run first because the course response writes to titleText,
        // noBuyClassLayout and the tab views it binds.
        initViews(view);
        loadCategory();
        // Creates the adapter that the handler, filterCourses and refreshRunnable all call; it is
        // set before the async responses that use it come back.
        initListeners();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initViews(View view) {
        vipClassLayout = (RelativeLayout) view.findViewById(R.id.vipclass_rl);
        vipClassList = (ListView) view.findViewById(R.id.vipclass_lv);
        vipClassEmptyView = (LinearLayout) view.findViewById(R.id.vipclass_noData);
        vipClassShowText = (TextView) view.findViewById(R.id.text_vipclass_show);
        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        titleText = (TextView) view.findViewById(R.id.title_bar_name);
        filterIcon = (ImageView) view.findViewById(R.id.filtrate_text);
        tabLayout = view.findViewById(R.id.live_course_tl);
        tabContainer = (LinearLayout) view.findViewById(R.id.tablinear);
        calendarIcon = (ImageView) view.findViewById(R.id.calendar_watch_text);
        liveContainer = (LinearLayout) view.findViewById(R.id.my_live_fragment);
        networkLayout = (RelativeLayout) view.findViewById(R.id.rl_network);
        noBuyClassLayout = (RelativeLayout) view.findViewById(R.id.no_buy_class_rl);
        gotoBuyClassText = (TextView) view.findViewById(R.id.goto_buyclass);
        classText = (TextView) view.findViewById(R.id.class_text);

        // When purchasing is hidden app-wide, the buy-class button is removed so the no-course
        // layout offers no purchase.
        if (MainActivity.isPurchaseHidden()) {
            gotoBuyClassText.setVisibility(View.GONE);
        }
        calendarIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        gotoBuyClassText.setOnClickListener(this);
        vipClassShowText.setMovementMethod(LinkMovementMethod.getInstance());
        // The ListView itself switches to vipClassEmptyView whenever the adapter count is 0.
        vipClassList.setEmptyView(vipClassEmptyView);
    }

    /**
     * With no current exam nothing is requested and only a toast is shown; otherwise the id and
     * title are stored for later use by showExamTitle, reset and the click handlers.
     */
    private void loadCategory() {

            if (App.getInstance().currentExam != null) {
                categoryId = String.valueOf(App.getInstance().currentExam.getCategoryId());
                examTitle = String.valueOf(App.getInstance().currentExam.getExamTitle());
                requestExamCourses(categoryId);
                // Replaces App.currentCategory with a bean carrying only the category id; the item
                // and download clicks fall back to it when categoryId is null.
                App.getInstance().currentCategory = new BuyedCategory.ListBean();
                App.getInstance().currentCategory.setCategoryId(categoryId);
            } else {
                ToastUtils.makeText(context, "获取数据失败,请切换考试后重试", Toast.LENGTH_SHORT).show();
            }
    }

    private void initListeners() {
        adapter = new LiveCourseAdapter();
        vipClassList.setAdapter(adapter);
        vipClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Resolves through the adapter's getItem, so the row maps to the same
                    // LivePreview that getView bound.
                    LivePreview livePreview = (LivePreview) parent.getItemAtPosition(position);
                    String categoryId = LiveFragmentNew.this.categoryId == null ?
                            App.getInstance().currentCategory.getCategoryId() : LiveFragmentNew.this.categoryId;

                    // The null target class here differs from the download button, which passes
                    // LiveDownPDFActivity; setLiveInfo then adds channel, type and module details
                    // before launch.
                    LiveCourseLauncher2 launcher2 = new LiveCourseLauncher2(LiveFragmentNew.this.context, categoryId, livePreview.getCourseId(), livePreview.getCourseName(), null);
                    launcher2.setLiveInfo((BaseActivity) LiveFragmentNew.this.context, livePreview.getChannelNumber(), livePreview.getType(), livePreview.getCourseId(), livePreview.getShortCourseName(), livePreview.getLivemodule_title());
                    launcher2.launch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //添加系统网络判断
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(mainActivity);
                // When offline the tab still changes visually but the list keeps its previous
                // contents.
                if (!networkAvailable) {
                    return;
                }
                int position = tab.getPosition();
                // Valid because refreshTabs adds exactly one tab per courseList entry in list
                // order.
                selectedCourse = courseList.get(position);
                filterCourses(selectedCourse);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // 筛选课程
    private void filterCourses(HomeSelectCourse.CourseListBean curCourse) {

        hasLiveNow = 0;
        selectedPosition = 0;
        // Removing the runnable before reposting it below keeps a single one-second loop running;
        // otherwise each filter would add another loop.
        uiHandler.removeCallbacks(refreshRunnable);
        List<LivePreview> tempList = new ArrayList<>();
        if (allPreviews != null && allPreviews.size() > 0) {
            for (int i = 0; i < allPreviews.size(); i++) {
                LivePreview livePreview = allPreviews.get(i);
                // TextUtils.equals handles null names, so a preview with no course name matches
                // only the all-courses tab.
                if (TextUtils.equals(livePreview.getCourseName(), curCourse.getTitle())) {
                    tempList.add(livePreview);
                } else if (TextUtils.equals("全部课程", curCourse.getTitle())) {
                    tempList.add(livePreview);
                }
            }
        }

        // Refills the existing list object rather than replacing it, keeping the adapter and
        // displayList pointing at the same data.
        displayList.clear();
        displayList.addAll(tempList);
        adapter.setData(displayList);

        if (displayList.size() > 0) {
            uiHandler.postDelayed(refreshRunnable, 1000L);
        }
        if (displayList.size() > 0) {
            // Defaults to the last row, so when every lesson has ended the list shows the most
            // recent one.
            selectedPosition = displayList.size() - 1;
            for (int i = 0; i < displayList.size(); i++) {
                if (hasLiveNow == 0) {
                    LivePreview livePreview = displayList.get(i);
                    long liveEndTime = 0;
                    try {
                        // If the end date cannot be parsed the time stays 0, so passed is negative
                        // and the lesson counts as ended.
                        liveEndTime = livePreview.getEndDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long passed = liveEndTime - System.currentTimeMillis();
                    // A lesson counts as current until its end time, so one already running is
                    // chosen as well as upcoming ones.
                    if (passed >= 0) {
                        hasLiveNow = 1;
                        selectedPosition = i;
                        break;
                    }
                }
            }
            vipClassList.setSelection(selectedPosition);
        }

    }

    /**
     * Clears both lists and the timer, then refetches courses for the stored categoryId; that
     * response rebuilds tabs and leads back to the live-list request through message 1824.
     */
    public void reset() {
        displayList.clear();
        allPreviews.clear();
        uiHandler.removeCallbacks(refreshRunnable);
        hasLiveNow = 0;
        selectedPosition = 0;
        selectedCourse = null;
        requestExamCourses(categoryId);
    }

    /**
     * Runs from message 1824 after the course list loads; without both the id and the title
     * nothing is shown or requested.
     */
    private void showExamTitle() {
        if (categoryId == null || examTitle == null) {
            return;
        }
        titleText.setText(examTitle);
        requestLiveList(categoryId);
    }

    /**
     * Asks for the exam's courses. On errcode 0 courseList is rebuilt with an all-courses entry
     * first, so two courses A and B give tabs all-courses, A, B, and then message 1824 triggers
     * the live-list request. An empty course array shows the no-course layout and hides the tabs
     * instead.
     */
    public void requestExamCourses(String courceCategoryId) {
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("examId", courceCategoryId);
        map.put("uid", App.getUser(context).getUid());
        map.put("market", App.market);
        map.put("type", "2");

        ApiRequest.send(context, TAG, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", map, response -> {
            // Loading is dismissed for every successful response, including those with a non-zero
            // errcode, which otherwise change nothing.
            dismissLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = jsonObject.optInt("errcode");
                if (errorCode == 0) {
                    BuyedCategory.ListBean curCategory = new BuyedCategory.ListBean();
                    String title = jsonObject.optString("examTitle");
                    curCategory.setTitle(title);
                    curCategory.setCategoryId(courceCategoryId);
                    // getJSONArray throws when "courseList" is missing; the catch then leaves
                    // courseList, the title and the tabs as they were.
                    JSONArray jsonArray = jsonObject.getJSONArray("courseList");
                    courseList.clear();
                    titleText.setText(jsonObject.optString("examTitle"));
                    if (jsonArray.length() == 0) {
                        noBuyClassLayout.setVisibility(View.VISIBLE);
                        // With courseList just cleared, refreshTabs hides the tab container;
                        // message 1824 is not sent, so no live list is requested.
                        refreshTabs();
                    } else {
                        noBuyClassLayout.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i == 0) {
                                HomeSelectCourse.CourseListBean mAll = new HomeSelectCourse.CourseListBean();
                                mAll.setTitle("全部课程");
                                mAll.setId("100000");
                                mAll.setShortTitle("全部课程");
                                courseList.add(mAll);
                            }
                            HomeSelectCourse.CourseListBean courseListBean = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), HomeSelectCourse.CourseListBean.class);
                            courseList.add(courseListBean);
                        }
                        refreshTabs();
                        // Matches the tab at index 0, which refreshTabs selects unless a pending
                        // course title picks another tab.
                        selectedCourse = courseList.get(0);
                        // Posting instead of calling directly makes showExamTitle run on the
                        // handler after this callback returns.
                        uiHandler.sendEmptyMessage(1824);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, (VolleyError error) -> BaseActivity.handleRequestError(context));
    }


    /**
     * The result returns through onRequestSuccess with request code 4872.
     */
    private void requestLiveList(String categoryId) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("categoryid", categoryId);
        sendRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 4872, true, true);
    }

    @Override
    protected void onRequestSuccess(JSONObject resultObject, int requestCode) throws Exception {
        super.onRequestSuccess(resultObject, requestCode);
        switch (requestCode) {
            case 1:
            case 777:
                setNetworkVisible(true);
                dismissLoading();
                // Stored only for showFilter, which checks it.
                buyedCategory = new Gson().fromJson(resultObject.toString(), BuyedCategory.class);
                break;
            case 4872:   //直播课程
                List<LivePreview> resultList = new ArrayList<>();
                // Previews from earlier responses are dropped first, so both lists hold exactly
                // the rows of this response.
                allPreviews.clear();
                // A missing or empty "vip_list" leaves both lists empty, and message 2 then shows
                // the empty view.
                if (resultObject.has("vip_list")) {
                    JSONArray vipArray = resultObject.optJSONArray("vip_list");
                    if (vipArray != null && vipArray.length() > 0) {
                        for (int i = 0; i < vipArray.length(); i++) {
                            JSONObject subObj = vipArray.optJSONObject(i);
                            LivePreview livePreview = new Gson().fromJson(subObj.toString(), LivePreview.class);
                            resultList.add(livePreview);
                            allPreviews.add(livePreview);
                        }
                    }
                }
                // displayList and allPreviews both hold only this response, and filterCourses
                // searches all of allPreviews.
                displayList.clear();
                displayList.addAll(resultList);

                // When the fragment is not attached to its activity, the list refresh is posted
                // 1000 ms later instead of immediately.
                if (!isAdded()) {
                    uiHandler.sendEmptyMessageDelayed(2, 1000L);
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
                break;

            // Each field is overwritten only when present, so values from an earlier response
            // survive keys the new one lacks.
            case 38184: //判断用户的签约状态
                dismissLoading();
                if (resultObject.has("id")) {
                    cxId = resultObject.optString("id");
                }
                if (resultObject.has("CXMark")) {
                    cxMark = resultObject.optString("CXMark");
                }

                if (resultObject.has("CXState")) {
                    cxState = resultObject.optString("CXState");
                }
                if (resultObject.has("state")) {
                    state = resultObject.optString("state");
                    // The view is updated only when "state" is present; a response without it
                    // leaves the no-course layout untouched.
                    updateStateView();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network_refresh:
                loadCategory();
                break;
            case R.id.filtrate_text:
                //添加系统网络判断
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(mainActivity);
                if (!networkAvailable) {
                    return;
                }
                showFilter();
                break;
            case R.id.calendar_watch_text:

                //添加系统网络判断
                boolean networkAvailable1 = NetworkUtils.isNetworkAvailable(mainActivity);
                if (!networkAvailable1) {
                    return;
                }
                startActivity(new Intent(context, SyllabusActivity.class));

                break;
            case R.id.goto_buyclass:
                startActivity(new Intent(mainActivity, VIPCoursesActivity.class));
                break;

        }

    }

    private void showFilter() {
        if (buyedCategory != null && buyedCategory.getList() != null) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // A null token removes the repeating refreshRunnable and any pending message 2 or
            // 1824, so neither touches views after the fragment is destroyed.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(mainActivity);
        // The dialog is shown only when offline and attached, since it needs string resources and
        // the host activity.
        if (!networkAvailable && isAdded() && context != null) {
            mainActivity.showConfirmDialog(getString(R.string.app_alert), getString(R.string.app_no_network) + "\n当前状态下仅限使用离线功能", getString(R.string.app_confirm), new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int which, View view1) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // Confirm opens the system settings screen; cancel below only dismisses the
                    // loading indicator.
                    LiveFragmentNew.this.startActivity(intent);
                }
            }, getString(R.string.app_cancel), new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int which, View view1) {
                    LiveFragmentNew.this.dismissLoading();
                }
            });
        }

    }

    /**
     * Rebuilds all tabs from courseList and selects one; with an empty list it hides the tab
     * container instead.
     */
    public void refreshTabs() {
        if (tabLayout == null) {
            return;
        }
        if (courseList != null && courseList.size() > 0) {
            tabContainer.setVisibility(View.VISIBLE);
            tabLayout.removeAllTabs();
            int lastSelectIndex = 0;
            for (int i = 0; i < courseList.size(); i++) {
                // App.pendingCourseTitle is consumed on its first match, so the tab is chosen only
                // once. Example: pending "B" with entries all-courses, A, B selects index 2 and
                // clears the title; later refreshes select index 0.
                if (App.pendingCourseTitle != null && !App.pendingCourseTitle.isEmpty()) {
                    if (App.pendingCourseTitle.equals(courseList.get(i).getTitle(true))) {
                        lastSelectIndex = i;
                        App.pendingCourseTitle = null;
                    }
                }
                // The tab label uses the short title while the pending match above compares
                // getTitle(true).
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle()));
            }
            tabLayout.getTabAt(lastSelectIndex).select();
        } else {
            tabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the sign state to the no-course layout, button text and hint. Hint updates share the
     * 2000 ms throttle: state "4" at 0 ms sets its hint, and state "5" at 1500 ms changes the
     * button to its own text while the old hint stays.
     */
    private void updateStateView() {
        if (state != null && !state.isEmpty()) {
            powerChecked = false;
            switch (state) {
                // State "0" changes nothing but leaves powerChecked false.
                case "0":
                    break;
                case "1": //待签约
                    stateType = 3;
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                    gotoBuyClassText.setText("立即签署");
                    long time2 = System.currentTimeMillis();
                    if (time2 - lastToastTime > 2000L) {
                        lastToastTime = time2;
                        classText.setText("您还未签署相关协议，请签署后再来学习~");
                    }
                    break;
                case "2":
                    noBuyClassLayout.setVisibility(View.GONE);
                    // "2" is the only state that sets powerChecked to true and hides the no-course
                    // layout.
                    powerChecked = true;
                    LogUtil.d(TAG, "isCheckUserPower: ------------" + powerChecked);
                    break;
                case "3":
                    stateType = 0;
                    gotoBuyClassText.setText("去选课");
                    long time3 = System.currentTimeMillis();
                    if (time3 - lastToastTime > 2000L) {
                        lastToastTime = time3;
                        classText.setText("课程失效，请购买后重新进入~");
                    }
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                    break;
                case "4": // 待重学
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                    stateType = 1;
                    gotoBuyClassText.setText("申请重学");
                    long time4 = System.currentTimeMillis();
                    if (time4 - lastToastTime > 2000L) {
                        lastToastTime = time4;
                        classText.setText("课程已过期，申请重学通过后方可继续学习~");
                    }
                    break;
                case "5": //待解冻
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                    stateType = 2;
                    gotoBuyClassText.setText("申请解冻");
                    long time5 = System.currentTimeMillis();
                    if (time5 - lastToastTime > 2000L) {
                        lastToastTime = time5;
                        classText.setText("课程已冻结，解除冻结后方可继续学习~");
                    }
                    break;
                default:
                    if (System.currentTimeMillis() - lastToastTime > 2000L) {
                        lastToastTime = System.currentTimeMillis();
                        classText.setText("未知异常，详情请咨询您的私人学习顾问~");
                    }
                    break;
            }
        } else {
            // A null or empty state shows a toast instead of changing the layout, throttled by the
            // same 2000 ms window.
            if (System.currentTimeMillis() - lastToastTime > 2000L) {
                showToast("异常情况，详情请咨询您的私人学习顾问");
                lastToastTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Runs from message 2 after the live list is parsed: refreshes rows, shows the layout, starts
     * the per-second refresh and scrolls to the first lesson that has not ended, as filterCourses
     * does.
     */
    private void updateListView() {
        adapter.notifyDataSetChanged();
        vipClassLayout.setVisibility(View.VISIBLE);
        if (displayList.size() > 0) {
            uiHandler.postDelayed(refreshRunnable, 1000L);
        }
        // hasLiveNow is reset here, so the search runs even if an earlier filterCourses set it.
        hasLiveNow = 0;
        if (displayList.size() > 0) {
            // Defaults to the last row, so when every lesson has ended the most recent one is
            // shown.
            selectedPosition = displayList.size() - 1;
            for (int i = 0; i < displayList.size(); i++) {
                if (hasLiveNow == 0) {
                    LivePreview livePreview = displayList.get(i);
                    long liveEndTime = 0;
                    try {
                        // An unparsable end date leaves 0, making the lesson count as ended.
                        liveEndTime = livePreview.getEndDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long passed = liveEndTime - System.currentTimeMillis();
                    if (passed >= 0) {
                        hasLiveNow = 1;
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }
        if (firstLoad) {
            firstLoad = false;
        }
        // Runs even for an empty list, where selectedPosition is 0.
        vipClassList.setSelection(selectedPosition);
    }


    // 设置网络层布局
    private void setNetworkVisible(boolean visible) {
        if (visible) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inner class so rows can read selectedPosition, categoryId, context and resources from the
     * fragment.
     */
    public class LiveCourseAdapter extends BaseAdapter {
        private List<LivePreview> data = new ArrayList<>();


        public void setData(List<LivePreview> data) {
            // Keeps the caller's list reference, not a copy; later changes to displayList show up
            // after notifyDataSetChanged.
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Stored as each row's tag so getView and refreshRunnable can rebind a recycled row
         * without calling findViewById again.
         */
        class LiveCourseViewHolder {
            CircleNetworkImage teacherIcon;
            TextView dateText;
            TextView timeText;
            TextView teacherName;
            TextView titleText;
            TextView stateText;
            TextView timerText;
            TextView courseName;
            TextView moduleName;
            TextView downloadButton;
        }

        /**
         * Chooses the row's state label from timerHintDateLately and its start time; null hides
         * the label and timer. Shared by getView and the per-second refreshRunnable, so it must
         * stay cheap and depend only on the position and the current time.
         */
        public void bindTimerState(int position, LiveCourseViewHolder holder) {

            LivePreview itemData = (LivePreview) getItem(position);
            String timerHintDateLately = itemData.getTimerHintDateLately();//直播倒计时
            if (timerHintDateLately != null) {
                holder.stateText.setVisibility(View.VISIBLE);
                //1是正在直播，0是直播回放，否则为直播提示
                if (timerHintDateLately.equals("1")) {
                    holder.stateText.setText("直播中");
                    holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_on, 0);
                    holder.stateText.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                    holder.timerText.setVisibility(View.GONE);
                    holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else if (timerHintDateLately.equals("0")) {
                    holder.stateText.setText("回放中");
                    holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_off, 0);
                    holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                    holder.timerText.setVisibility(View.GONE);
                    holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    //直播未开始：开始时间在24小时内或为选中项时显示"即将开始"，否则显示"未开始"
                    long liveStartTime = 0;
                    try {
                        liveStartTime = itemData.getStartDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Milliseconds until start; a start date that cannot be parsed leaves 0, so
                    // the value is negative and the row shows as starting soon.
                    long untilStart = liveStartTime - System.currentTimeMillis();
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms. Example: a start 3 hours away
                    // (10,800,000 ms) is highlighted, while one 2 days away shows as not started
                    // unless it is the selected row.
                    if (untilStart < 24 * 60 * 60 * 1000L || position == selectedPosition) {
                        holder.stateText.setText("即将开始");
                        holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_on, 0);
                        holder.stateText.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                        holder.timerText.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    } else {
                        holder.stateText.setText("未开始");
                        holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_off, 0);
                        holder.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.timerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    holder.timerText.setVisibility(View.GONE);
                    holder.timerText.setText("倒计时 " + timerHintDateLately);
                }
            } else {
                holder.stateText.setVisibility(View.GONE);
                holder.timerText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            // A null data list counts as empty, so the ListView shows its empty view.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LiveCourseViewHolder holder;
            // Inflates and binds the holder only for new rows; recycled rows reuse the holder from
            // their tag.
            if (convertView == null) {
                holder = new LiveCourseViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_classfragment_listview_live, null);
                holder.teacherIcon = (CircleNetworkImage) convertView.findViewById(R.id.item_live_teacher_icon);
                holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                holder.teacherName = (TextView) convertView.findViewById(R.id.techer_name);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.stateText = (TextView) convertView.findViewById(R.id.state_text);
                holder.timerText = (TextView) convertView.findViewById(R.id.live_timer);
                holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                holder.moduleName = (TextView) convertView.findViewById(R.id.moudle_name);
                holder.downloadButton = (TextView) convertView.findViewById(R.id.id_tv_down);//直播下载
                convertView.setTag(holder);
            } else {
                holder = (LiveCourseViewHolder) convertView.getTag();
            }

            // The first row gets extra top padding (18 instead of 9) and the last extra bottom
            // padding; a single-row list takes the first branch, giving 18 top and 9 bottom.
            if (position == 0) {
                convertView.setPadding(20, 18, 20, 9);
            } else {
                if (position == data.size() - 1) {
                    convertView.setPadding(20, 9, 20, 18);
                } else {
                    convertView.setPadding(20, 9, 20, 9);
                }
            }

            bindTimerState(position, holder);
            final LivePreview preview = (LivePreview) getItem(position);

            // Parses the day as yyyy-MM-dd; on failure the calendar uses the current date, but the
            // label below falls back to the raw string.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date liveDate = null;
            try {
                liveDate = format.parse(preview.getLiveday());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int month = 0;
            int day = 0;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(liveDate != null ? liveDate : new Date());
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, hence the +1; month 3 and day 5 become "03月05日" after
            // zero-padding.
            month = calendar.get(Calendar.MONTH) + 1;
            String dayStr = String.valueOf(day);
            String monthStr = String.valueOf(month);
            if (day < 10) {
                dayStr = "0" + day;
            }

            if (month < 10) {
                monthStr = "0" + month;
            }

            holder.dateText.setText(liveDate != null ? monthStr + "月" + dayStr + "日" : preview.getLiveday());
            holder.timeText.setText(preview.getLiveDuration());
            holder.teacherIcon.setImageUrl(preview.getTeachericon(), App.imageLoader);
            holder.titleText.setText(preview.getTitle());
            holder.teacherName.setText(preview.getTeacher());
            holder.courseName.setText(preview.getCourseName());

            // An empty module title hides the view; the else branch makes it visible again for
            // recycled rows.
            if (TextUtils.isEmpty(preview.getLivemodule_title())) {
                holder.moduleName.setVisibility(View.GONE);
            } else {
                holder.moduleName.setVisibility(View.VISIBLE);
                holder.moduleName.setText(preview.getLivemodule_title());
            }

            // The listener is replaced on every bind so a recycled row downloads for the preview
            // it currently shows, captured in the final variable.
            holder.downloadButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Joined with semicolons from the exam title read from App at click time, the
                    // short course name, a fixed label, and the short name joined to the module
                    // title with "-".
                    String modelStateValue = App.getInstance().currentExam.getExamTitle() + ";" + preview.getShortCourseName() + ";课件资料;" + preview.getShortCourseName() + "-" + preview.getLivemodule_title();
                    String categoryId = LiveFragmentNew.this.categoryId == null ? App.getInstance().currentCategory.getCategoryId() : LiveFragmentNew.this.categoryId;
                    Map<String, String> additionalParams = new HashMap<>();
                    additionalParams.put("courseId", preview.getCourseId());
                    additionalParams.put("channelNumber", preview.getChannelNumber());
                    additionalParams.put("modelStateValue", modelStateValue);
                    // Passing LiveDownPDFActivity as the target, with the course id, channel and
                    // state value as extra parameters, makes this launch different from a row tap.
                    LiveCourseLauncher2 launcher2 = new LiveCourseLauncher2(LiveFragmentNew.this.context, categoryId, preview.getCourseId(), preview.getTitle(), LiveDownPDFActivity.class);
                    launcher2.setExtraParams(additionalParams);
                    launcher2.launch();
                }
            });
            return convertView;
        }
    }
}
