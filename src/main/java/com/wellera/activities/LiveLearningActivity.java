/*
 * Shows a course's live lessons either as a timeline list and a module list switched by tabs, or,
 * when the server returns two or more teachers, as two per-teacher module panels. onCreate starts
 * the exam-course request and the teacher-list request. The teacher response, or its network
 * failure, decides which layout appears and then triggers the timeline request plus either the
 * module or the class request, chosen by whether termId is empty. Each response comes back to
 * onJsonResponse under the request code it was sent with, is parsed into the shared lists, and is
 * posted as a handler message with the same code so handleOtherMessage can fill adapters and call
 * showContentState. A self-reposting runnable refreshes the live status of visible timeline rows
 * every second.
 */
package com.wellera.activities;

import app.adapter.LiveListAdapter2;
import app.adapter.LiveModuleAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse.CourseListBean;
import com.wellera.bean.LiveList.Vip_list;
import com.wellera.bean.LiveModule;
import com.wellera.bean.TeacherList;
import com.wellera.utils.CourseEntryHelper;
import com.wellera.utils.DensityUtils;
import com.wellera.utils.DpUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.CircleNetworkImage;
import com.wellera.view.ConsultDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveLearningActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values passed to showContentState to choose which one of the empty layout, the timeline list
     * or the module list is visible.
     */
    private static final int STATE_EMPTY = 100;
    private static final int STATE_CONTENT_TIME_TAB = 101;
    private static final int STATE_CONTENT_MODULE_TAB = 102;

    /**
     * 保存直播正式课列表数据
     */
    private List<Vip_list> vipList;

    /**
     * 保存直播正式课列表时间线模块adapter
     */
    private LiveListAdapter2 timeAdapter;

    /**
     * 时间线ListView列表
     */
    private ListView timeListView;

    /**
     * 直播所属模块列表
     */
    private List<LiveModule> moduleList;

    /**
     * 模块列表ListView
     */
    private ListView moduleListView;

    /**
     * 模块列表Adapter
     */
    private LiveModuleAdapter moduleAdapter;

    /**
     * 是否已通过模块接口获取到数据
     */
    private boolean moduleLoaded = false;
    /**
     * Set to true once a class-list response (code 0x1320) is handled, and passed on as the
     * "isVideoLearning" extra by every item click listener.
     */
    private boolean classLoaded = false;

    /**
     * 顶部横幅
     */
    public RelativeLayout topBar;
    /**
     * Shown only outside two-teacher mode, where the two teacher panels take its place.
     */
    private TabLayout tabLayout;
    /**
     * Empty-state layout: visible for STATE_EMPTY and hidden for both content states and in
     * two-teacher mode.
     */
    private RelativeLayout liveLayout;
    /*
     * 是否为时间线tab
     */
    private boolean isTimeTab = true;

    /*
     * 是否从视频页进入
     */
    private boolean fromVideo = false;
    /**
     * 考试下的课程列表
     */
    private List<CourseListBean> courseList;

    /**
     * Come from the intent and are replaced by the consult dialog. When they are empty, the
     * request builders fall back to App's home course category or current course id.
     */
    private String categoryId;
    private String courseId;
    /**
     * The "" default is overwritten by readIntentExtras, which can store null. TextUtils.isEmpty
     * treats null and "" alike, so only a non-empty termId selects the class-list path.
     */
    private String termId = "";
    private String coverUrl;
    private TextView titleView;
    /**
     * Set by the consult dialog. The next non-empty showContentState call then uses the current
     * tab instead of the requested state, and clears the flag.
     */
    private boolean needsRefresh = false;

    /**
     * 每页展示10条数据
     */
    private int pageSize = 10;

    /**
     * 当前正在加载第几页数据
     */
    private int pageIndex = 1;

    /**
     * 加载到一共多少页数据了
     */
    private int pageCount = 0;

    /**
     * 当前时间线定位到的位置
     */
    public static int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_learning);

        // loadExamCourses reads only App's home course, so it can run first. loadDoubleTeacherList
        // runs last because its parameters read courseId and termId from the intent, and its
        // response uses views bound in initFields.
        loadExamCourses();
        readIntentExtras(getIntent());
        initFields();
        loadDoubleTeacherList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every callback and message stops periodicRefresher from reposting itself. It
        // also keeps queued response messages from touching views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * getStringExtra returns null for a missing key, so each string field here may end up null.
     */
    private void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        termId = intent.getStringExtra("termid");
        coverUrl = intent.getStringExtra("cover");
        fromVideo = intent.getBooleanExtra("isFromVideo", false);
    }

    private void initFields() {
        titleView = findViewById(R.id.title_tv);
        // The title is only set when App's current course has a short title. Otherwise the
        // layout's own text stays.
        if(App.getInstance().currentCourse != null && App.getInstance().currentCourse.getShortTitle() != null){
            String shortTitle = App.getInstance().currentCourse.getShortTitle()+"-" + "直播";
            titleView.setText(shortTitle);
        }

        // Clicks are routed to onClick, which opens the consult dialog.
        findViewById(R.id.act_live_consult).setOnClickListener(this);

        liveLayout = (RelativeLayout) findViewById(R.id.relayout_live);
        tabLayout = (TabLayout) findViewById(R.id.act_livelist_tablayout);
        topBar = (RelativeLayout) findViewById(R.id.free_trial_topbar_rl);
        teacher1ListView = (ListView) findViewById(R.id.double_teacher_listview1);
        teacher2ListView = (ListView) findViewById(R.id.double_teacher_listview2);
        teacher1Icon = (CircleNetworkImage) findViewById(R.id.teacher1_icon);
        teacher2Icon = (CircleNetworkImage) findViewById(R.id.teacher2_icon);
        teacher1Name = (TextView) findViewById(R.id.teacher1_name);
        teacher2Name = (TextView) findViewById(R.id.teacher2_name);
        teacher1Layout = (LinearLayout) findViewById(R.id.teacher1_ll);
        teacher2Layout = (LinearLayout) findViewById(R.id.teacher2_ll);

        // Position 0 is the timeline tab and any other position is the module tab. An adapter with
        // no rows shows the empty layout instead. isTimeTab records the selected tab for the
        // needsRefresh override in showContentState.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (timeAdapter.getCount() == 0) {
                        showContentState(STATE_EMPTY);
                    } else {
                        showContentState(STATE_CONTENT_TIME_TAB);
                    }

                    isTimeTab = true;
                } else {
                    if (moduleAdapter.getCount() == 0) {
                        showContentState(STATE_EMPTY);
                    } else {
                        showContentState(STATE_CONTENT_MODULE_TAB);
                    }

                    isTimeTab = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The cast expects the TabLayout's first child to be the LinearLayout that holds the tab
        // views. Dividers are drawn between tabs with 10dp of padding.
        LinearLayout tabLayoutChildren = (LinearLayout) tabLayout.getChildAt(0);
        tabLayoutChildren.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabLayoutChildren.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        tabLayoutChildren.setDividerPadding(DensityUtils.dp2px(context,10.0F));

        // Created empty here so later clear and size calls have a list to work on before any
        // response arrives.
        vipList = new ArrayList<>();
        moduleList = new ArrayList<>();

        moduleAdapter = new LiveModuleAdapter(context);
        // 时间线
        timeListView = (ListView) findViewById(R.id.listview_time);
        // Created empty so the tab listener's getCount works before the first timeline response.
        // handleOtherMessage replaces it with a new adapter on every successful response.
        timeAdapter = new LiveListAdapter2(context, logTag);
        timeListView.setAdapter(timeAdapter);
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The local variable shadows the field, so the field is read through
                // LiveLearningActivity.this. It is used when non-empty; otherwise App's home
                // course category is used.
                String categoryId = "";
                if (LiveLearningActivity.this.categoryId == null || LiveLearningActivity.this.categoryId.isEmpty()) {
                    categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
                } else {
                    categoryId = LiveLearningActivity.this.categoryId;
                }
                // Row positions are used directly as vipList indices, which lines up with the list
                // passed to timeAdapter.setItems.
                CourseEntryHelper helper = new CourseEntryHelper(context, categoryId, vipList.get(position).getCourseId(),
                        vipList.get(position).getCourseName(), null);
                helper.setLiveInfo((BaseActivity) context, vipList.get(position).getChannelNumber(), vipList.get(position).getType(),
                        vipList.get(position).getCourseId(), vipList.get(position).getShortCourseName(), vipList.get(position).getLivemodule_title());
                // The helper is given the lesson's channel, type and names through setLiveInfo
                // before checkPermission is called.
                helper.checkPermission(null);
            }
        });

        // 模块
        moduleListView = (ListView) findViewById(R.id.listview_module);
        moduleListView.setAdapter(moduleAdapter);
        moduleListView.setOnItemClickListener(new ModuleItemClickListener());

        // The teacher panels reuse the module adapter class. They are filled only by
        // teacher-module responses in two-teacher mode.
        teacher1Adapter = new LiveModuleAdapter(context);
        teacher2Adapter = new LiveModuleAdapter(context);

        teacher1ListView.setAdapter(teacher1Adapter);
        teacher2ListView.setAdapter(teacher2Adapter);

        teacher1ListView.setOnItemClickListener(new Teacher1ItemClickListener());
        teacher2ListView.setOnItemClickListener(new Teacher2ItemClickListener());
    }

    /**
     * Example: with needsRefresh true and isTimeTab false, a STATE_CONTENT_TIME_TAB request from
     * the timeline handler becomes STATE_CONTENT_MODULE_TAB, the module list is shown and the flag
     * is cleared. STATE_EMPTY skips the override and leaves the flag set. A state that matches no
     * case changes no visibility.
     */
    private void showContentState(int state) {
        if(state != STATE_EMPTY && needsRefresh){
            needsRefresh = false;
            if(isTimeTab){
                state = STATE_CONTENT_TIME_TAB;
            }else{
                state = STATE_CONTENT_MODULE_TAB;
            }
        }
        switch (state) {
            case STATE_CONTENT_TIME_TAB:
                liveLayout.setVisibility(View.GONE);
                timeListView.setVisibility(View.VISIBLE);
                moduleListView.setVisibility(View.GONE);
                break;
            case STATE_CONTENT_MODULE_TAB:
                liveLayout.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                moduleListView.setVisibility(View.VISIBLE);
                break;
            case STATE_EMPTY:
                liveLayout.setVisibility(View.VISIBLE);
                timeListView.setVisibility(View.GONE);
                moduleListView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_live_consult:{
                // On confirm, the chosen category and course replace the current ones, the title
                // is rebuilt, and the timeline is reloaded together with modules (termId empty) or
                // the class list (termId set).
                new ConsultDialog(this, courseId, new ConsultDialog.ConsultDialogListener() {
                    @Override
                    public void onConfirm(CourseListBean o, String categoryId, String courseId, String courseName) {
                        LiveLearningActivity.this.categoryId = categoryId;
                        LiveLearningActivity.this.courseId = courseId;
                        // Makes the next content state follow the current tab, since the timeline
                        // handler always asks for the timeline state.
                        needsRefresh = true;
                        String shortTitle = courseName + "-" + "直播";
                        titleView.setText(shortTitle);
                        loadLiveList();
                        if (TextUtils.isEmpty(termId)) {
                            loadLiveModules();
                        } else {
                            loadClassList();
                        }
                    }
                }, topBar,courseList);
            }
        }
    }
    // 每秒刷新可见条目的直播状态
    Runnable periodicRefresher = new Runnable() {
        // ListView children cover only the visible rows, so adapter position i maps to child i -
        // firstPos. For example, with rows 4 to 7 visible, children 0 to 3 are updated. lastPos is
        // negative when no rows are laid out.
        @Override public void run() {
            int firstPos = timeListView.getFirstVisiblePosition();
            int lastPos = timeListView.getLastVisiblePosition();

            if (lastPos >= 0) {
                for (int i = firstPos; i <= lastPos; i++) {
                    View itemView = timeListView.getChildAt(i - firstPos);
                    if (itemView != null) {
                        // The row's view holder is read from the tag of its view and passed to
                        // bindStatus along with the position.
                        LiveListAdapter2.LiveListViewHolder holder = (LiveListAdapter2.LiveListViewHolder) itemView.getTag();
                        timeAdapter.bindStatus(i, holder);
                    }
                }
            }

            // Reposting makes this run every second until the next timeline response or onDestroy
            // removes it from the handler.
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * 查找考试下课程列表
     */
    private void loadExamCourses(){
        // The list is reused and cleared, so repeated calls do not append courses twice.
        if(courseList == null){
            courseList = new ArrayList<>();
        }else{
            courseList.clear();
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // The exam id comes from App's home course category, not from the intent's categoryId.
        params.put("examId", App.getInstance().homeCourses.getCategoryId()+"");
        params.put("from", "androidapp");
        // Success is parsed by parseExamCourses. A network error falls back to the home course
        // list in onExamCoursesError.
        HttpUtils.request(context, logTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params,
                response -> LiveLearningActivity.this.parseExamCourses(response),
                error -> LiveLearningActivity.this.onExamCoursesError(error));
    }


    /**
     * 解析考试下课程列表
     * @param response
     */
    private void parseExamCourses(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws JSONException when errcode is missing, and the catch leaves courseList
            // as it is. A non-zero errcode leaves the list empty after the clear in
            // loadExamCourses.
            if(jsonObject.getInt("errcode") == 0){
                JSONArray courses = jsonObject.optJSONArray("courseList");
                if(courses != null && courses.length() > 0) {
                    for(int i = 0; i < courses.length(); i ++){
                        JSONObject object = (JSONObject) courses.get(i);
                        CourseListBean course = new Gson().fromJson(object.toString(), CourseListBean.class);
                        courseList.add(course);
                    }
                }else{
                    // A missing or empty "courseList" array falls back to App's home course list,
                    // the same as a network error does.
                    courseList = App.getInstance().homeCourses.getCourseList();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onExamCoursesError(VolleyError error) {
        // The dialog then receives App's home course list as its course choices.
        courseList = App.getInstance().homeCourses.getCourseList();
    }

    // 获取正式课列表
    public void loadLiveList() {
        HashMap<String, String> itemParams = new HashMap<String, String>();
        itemParams.put("uid", App.getAccount(context).getUid());
        itemParams.put("sessionid", App.getAccount(context).getSessionid());
        // Only an exact "" triggers the fallback here; a null categoryId or courseId is put into
        // the map unchanged. The other request builders also check for null on courseId.
        itemParams.put("categoryid", TextUtils.equals(this.categoryId, "") ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : this.categoryId);
        itemParams.put("courseid", TextUtils.equals(this.courseId, "") ? App.getInstance().currentCourse.getId() : this.courseId);
        // With a term, the request is narrowed by termId and also sends State "0".
        if (!TextUtils.isEmpty(termId)) {
            itemParams.put("termId", termId);
            itemParams.put("State", String.valueOf(0));
        }
        itemParams.put("pageindex", String.valueOf(pageIndex));
        // Asks for pages of 1000 rows starting at pageIndex, which no code in this class changes
        // from 1.
        itemParams.put("pagesize", String.valueOf(1000));
        // The response returns to onJsonResponse under code 0x1308.
        requestApiCore(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", itemParams, 0x1308, true, true);
    }

    // 获取直播模块（班级）
    public void loadLiveModules() {
        HashMap<String, String> itemParams = new HashMap<String, String>();
        itemParams.put("uid", App.getAccount(context).getUid());
        itemParams.put("sessionid", App.getAccount(context).getSessionid());
        // Falls back to App's current course id when courseId is null or empty.
        itemParams.put("courseId", "".equals(this.courseId) || this.courseId == null ? App.getInstance().currentCourse.getId() : this.courseId);
        itemParams.put("market", App.channel);
        itemParams.put("ip", NetworkUtils.getIpAddress());
        // loadLiveModules and loadTeacherModules share code 0x1310. onJsonResponse tells them
        // apart by the "teacherid" field in the response.
        requestApiCore(App.baseUrl + "/live/getLiveModule", "【班级】获取直播模块", itemParams, 0x1310, true, true);
    }

    /**
     * Same request as loadLiveModules plus a teacherid, used once for each of the two teachers in
     * two-teacher mode.
     */
    public void loadTeacherModules(String teacherId) {
        HashMap<String, String> itemParams = new HashMap<String, String>();
        itemParams.put("uid", App.getAccount(context).getUid());
        itemParams.put("sessionid", App.getAccount(context).getSessionid());
        itemParams.put("courseId", "".equals(this.courseId) || this.courseId == null ? App.getInstance().currentCourse.getId() : this.courseId);
        itemParams.put("market", App.channel);
        itemParams.put("teacherid",teacherId);
        itemParams.put("ip", NetworkUtils.getIpAddress());
        requestApiCore(App.baseUrl + "/live/getLiveModule", "【班级】获取直播模块", itemParams, 0x1310, true, true);
    }

    // 获取班级
    public void loadClassList() {
        HashMap<String, String> itemParams = new HashMap<String, String>();
        itemParams.put("uid", App.getAccount(context).getUid());
        itemParams.put("sessionid", App.getAccount(context).getSessionid());
        // Only called when termId is non-empty, so termid always carries a value here.
        itemParams.put("courseid", "".equals(this.courseId) || this.courseId == null ? App.getInstance().currentCourse.getId() : this.courseId);
        itemParams.put("termid", termId);
        requestApiCore(App.baseUrl + "/live/getLiveClassList", "【班级】获取该期直播下的模块列表", itemParams, 0x1320, true, true);
    }
    /**
     * 获取当前直播课双师信息
     */
    public void loadDoubleTeacherList(){
        HashMap<String, String> itemParams = new HashMap<String, String>();
        itemParams.put("uid", App.getAccount(context).getUid());
        itemParams.put("sessionid", App.getAccount(context).getSessionid());
        itemParams.put("courseid", "".equals(this.courseId) || this.courseId == null ? App.getInstance().currentCourse.getId() : this.courseId);
        // termid is sent only when set, so without a term the teachers for the whole course are
        // asked for.
        if (!TextUtils.isEmpty(termId)){
            itemParams.put("termid", termId);
        }
        // The response under code 0x1328 decides between two-teacher mode and the tabbed lists.
        requestApiCore(App.baseUrl + "/live/getDoubleTeacherList", "查询课程下双师直播模块老师列表", itemParams, 0x1328, true, true);
    }
    /**
     * 存储当前需要绑定的老师信息
     */
    private LinearLayout teacher1Layout,teacher2Layout;
    /**
     * Views and adapters come in pairs: index 1 is the first panel and index 2 the second. They
     * are bound in initFields.
     */
    private ListView teacher1ListView,teacher2ListView;
    private CircleNetworkImage teacher1Icon,teacher2Icon;
    private TextView teacher1Name,teacher2Name;
    private LiveModuleAdapter teacher1Adapter,teacher2Adapter;

    /**
     * Replaced on each successful teacher response. After the bound-teacher swap, entry 0 feeds
     * the first panel and entry 1 the second.
     */
    private List<TeacherList> teacherList = new ArrayList<>();
    /**
     * Holds the last parsed teacher module list, replaced by every teacher-module response.
     */
    private List<LiveModule> teacherModules = new ArrayList<>();

    @Override
    protected void onJsonResponse(JSONObject response, int requestCode) {
        // Each case acts only when errcode is 0. optInt returns 0 when errcode is missing, so a
        // response without it is treated as success.
        super.onJsonResponse(response, requestCode);
        int statusCode;
        switch (requestCode) {
            case 0x1308:
                statusCode = response.optInt("errcode");
                try {
                    if (statusCode == 0) {
                        // Any running refresher is removed so it stops reading rows from the list
                        // being rebuilt. handleOtherMessage starts a new one when rows arrive.
                        vipList.clear();
                        handler.removeCallbacks(periodicRefresher);
                        pageCount = response.optInt("pageCount");
                        JSONArray vip_list = response.optJSONArray("vip_list");

                        if (vip_list != null && vip_list.length() > 0) {
                            int length = vip_list.length();
                            if (1 == pageIndex) {
                                vipList.clear();
                            }
                            for (int i = 0; i < length; i++) {
                                // Each array element is turned back into a JSON string and parsed
                                // by Gson into a Vip_list.
                                vipList.add(new Gson().fromJson(vip_list.get(i).toString(), Vip_list.class));
                            }
                        } else {
                            vipList.clear();
                        }
                        // UI work moves to handleOtherMessage through a message carrying the same
                        // code.
                        handler.obtainMessage(0x1308).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x1310:
                statusCode = response.optInt("errcode");
                if (statusCode == 0) {
                    // 双师直播模块
                    String teacherId = response.optString("teacherid");
                    if(!TextUtils.isEmpty(teacherId)){
                        teacherModules = new Gson().fromJson(response.optString("liveModule"), new TypeToken<List<LiveModule>>() {
                        }.getType());
                        // Matched against the first teacher to pick the panel. Any other id fills
                        // the second panel.
                        if (teacherId.equals(teacherList.get(0).getTeacherId())){
                            //第一个老师
                            ViewGroup.LayoutParams lp1 = teacher1ListView.getLayoutParams();
                            if(teacherModules.size() == 0){
                                lp1.height = 0;
                            }else{
                                // Height is n rows of 50dp plus n − 1 dividers of 1dp, so the
                                // panel shows every row without scrolling. For example, where 1dp
                                // is 2px, 3 modules give 3×100 + 2×2 = 304px. No modules give a
                                // height of 0.
                                lp1.height = teacherModules.size()*DpUtils.dp2px(context, 50.0F) + (teacherModules.size() - 1)*DpUtils.dp2px(context, 1.0F);
                            }
                            teacher1ListView.setLayoutParams(lp1);
                            teacher1Adapter.setModules(teacherModules,true);
                        }else{
                            //第二个老师
                            ViewGroup.LayoutParams lp2 = teacher2ListView.getLayoutParams();
                            if(teacherModules.size() == 0){
                                lp2.height = 0;
                            }else{
                                lp2.height = teacherModules.size()*DpUtils.dp2px(context, 50.0F) + (teacherModules.size() - 1)*DpUtils.dp2px(context, 1.0F);
                            }
                            teacher2ListView.setLayoutParams(lp2);
                            teacher2Adapter.setModules(teacherModules,true);
                        }
                    }else {
                        // Replaces the module list, which handleOtherMessage then gives to
                        // moduleAdapter.
                        moduleList = new Gson().fromJson(response.optString("liveModule"), new TypeToken<List<LiveModule>>() {
                        }.getType());
                        handler.obtainMessage(0x1310).sendToTarget();
                    }

                }
                break;
            case 0x1320:
                statusCode = response.optInt("errcode");
                if (statusCode == 0) {
                    // Class-list rows are parsed from "list" into the same moduleList, so with a
                    // term the module tab shows this list.
                    moduleList = new Gson().fromJson(response.optString("list"), new TypeToken<List<LiveModule>>() {
                    }.getType());
                    handler.obtainMessage(0x1320).sendToTarget();
                }
                break;
            case 0x1328:
                statusCode = response.optInt("errcode");
                if (statusCode == 0) {
                    teacherList = new Gson().fromJson(response.optString("teacherList"), new TypeToken<List<TeacherList>>() {
                    }.getType());
                    // With two or more teachers, the two teacher panels replace the tabs and the
                    // empty layout. Otherwise the ordinary timeline and module loading runs.
                    if(teacherList.size() >1){
                        // Both panels and their lists are shown, while the empty layout and tabs
                        // are hidden.
                        teacher1Layout.setVisibility(View.VISIBLE);
                        teacher2Layout.setVisibility(View.VISIBLE);
                        liveLayout.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        teacher1ListView.setVisibility(View.VISIBLE);
                        teacher2ListView.setVisibility(View.VISIBLE);
                        // Reads indices 0 and 1, so only a list of two or more teachers comes
                        // here. A teacher with isUserBind "1" is swapped to
                        // the front. If both are bound, the one at index 1 ends up first.
                        for (int i = 0;i<2;i++){
                            // Example: with teachers [A, B] and only B bound, the step at i = 1
                            // swaps them to [B, A]. With only A bound, the step at i = 0 swaps
                            // index 0 with itself.
                            if ("1".equals(teacherList.get(i).getIsUserBind())){
                                Collections.swap(teacherList,0,i);
                            }
                        }
                        /**
                         * 填充双师信息
                         */
                        teacher1Icon.setImageUrl(teacherList.get(0).getTeachericon(),App.imageLoader);
                        // Names and icons are read after the swap, so a bound teacher appears in
                        // the first panel.
                        teacher1Name.setText(teacherList.get(0).getTeachername()+" 领衔主讲");
                        teacher2Icon.setImageUrl(teacherList.get(1).getTeachericon(),App.imageLoader);
                        teacher2Name.setText(teacherList.get(1).getTeachername()+" 领衔主讲");
                        /**
                         * 获取当前双师模块
                         */
                        for (int i = 0;i<2;i++){
                            // Only the first two teachers get a module request. Both replies
                            // arrive under 0x1310 in whatever order they come, and the panel is
                            // picked by teacherid.
                            loadTeacherModules(teacherList.get(i).getTeacherId());
                        }
                    }else{
                        // With zero or one teacher, the tabs are shown and the ordinary timeline
                        // request runs, plus modules or classes depending on termId.
                        tabLayout.setVisibility(View.VISIBLE);
                        loadLiveList();
                        if (TextUtils.isEmpty(termId)) {
                            loadLiveModules();
                        } else {
                            loadClassList();
                        }
                    }

                }
                break;
        }
    }

    @Override
    protected void onNetworkError(int requestCode) {
        // If the teacher request fails, the page takes the same path as a list of fewer than two
        // teachers, so the tabbed lists still load. Other codes get no handling here beyond the
        // superclass.
        super.onNetworkError(requestCode);
        switch (requestCode){
            case 0x1328:
                tabLayout.setVisibility(View.VISIBLE);
                loadLiveList();
                if (TextUtils.isEmpty(termId)) {
                    loadLiveModules();
                } else {
                    loadClassList();
                }
                break;
        }
    }
    @Override
    protected void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 0x1308:
                // A new adapter is set on every response, and the tab listener's getCount reads
                // this new one from then on.
                if (vipList.size() > 0) {
                    // 顶部课程时间线
                    timeAdapter = new LiveListAdapter2(context, logTag);
                    timeListView.setAdapter(timeAdapter);
                    timeAdapter.setItems(vipList);
                    // 定位到第一个未结束的直播
                    currentIndex = 0;
                    for (int i = 0; i < vipList.size(); i++) {
                        Vip_list item = vipList.get(i);
                        long endTime = 0;
                        try {
                            endTime = item.getEndDate().getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long nowTime = System.currentTimeMillis();
                        if (endTime - nowTime >= 0) {
                            currentIndex = i;
                            break;
                        }
                    }
                    // Scrolls the timeline so the chosen lesson is at the top.
                    timeListView.setSelection(currentIndex);
                    // Starts the once-a-second status refresh, whose earlier instance was removed
                    // when the response was parsed.
                    handler.postDelayed(periodicRefresher, 1000);
                    // Asks for the timeline state whatever the current tab is, unless needsRefresh
                    // redirects it.
                    showContentState(STATE_CONTENT_TIME_TAB);
                }else {
                    showContentState(STATE_EMPTY);
                }
                break;
            case 0x1310:
                moduleLoaded = true;
                // A non-empty list changes no visibility here; that is left to the timeline
                // handler and the tab listener.
                moduleAdapter.setModules(moduleList,false);

                if (moduleList.size() == 0) {
                    showContentState(STATE_EMPTY);
                }
                break;
            case 0x1320:
                // Marks that module rows came from the class list; the click listeners pass this
                // on as "isVideoLearning".
                classLoaded = true;
                moduleAdapter.setModules(moduleList,false);
                if (moduleList.size() == 0) {
                    showContentState(STATE_EMPTY);
                }
                break;
            case 7:
                break;
        }
    }



    /**
     * 处理模块列表的点击事件
     */
    private class ModuleItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the live home page for the clicked module. liveState is forced to "4" when the
            // page was opened from video, and otherwise comes from the module.
            Intent intent = new Intent(context, LiveHomeActivity.class);
            intent.putExtra("liveid", ((LiveModule) moduleAdapter.getItem(position)).getLiveid());
            intent.putExtra("liveState", fromVideo ? "4" : ((LiveModule) moduleAdapter.getItem(position)).getLivestate());
            intent.putExtra("courseId", courseId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("termid", termId);
            intent.putExtra("isVideoLearning", classLoaded);
            // The cover is skipped only when it is exactly "". A null coverUrl still passes this
            // check and is put as an extra.
            if (!"".equals(coverUrl)) {
                intent.putExtra("cover", coverUrl);
            }
            startActivity(intent);
        }

    }

    /**
     * Sends the same extras as ModuleItemClickListener, but reads the clicked module from the
     * first teacher panel's adapter.
     */
    private class Teacher1ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, LiveHomeActivity.class);
            intent.putExtra("liveid", ((LiveModule) teacher1Adapter.getItem(position)).getLiveid());
            intent.putExtra("liveState", fromVideo ? "4" : ((LiveModule) teacher1Adapter.getItem(position)).getLivestate());
            intent.putExtra("courseId", courseId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("termid", termId);
            intent.putExtra("isVideoLearning", classLoaded);
            if (!"".equals(coverUrl)) {
                intent.putExtra("cover", coverUrl);
            }
            startActivity(intent);
        }

    }

    /**
     * Same as Teacher1ItemClickListener, but reads from the second teacher panel's adapter.
     */
    private class Teacher2ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, LiveHomeActivity.class);
            intent.putExtra("liveid", ((LiveModule) teacher2Adapter.getItem(position)).getLiveid());
            intent.putExtra("liveState", fromVideo ? "4" : ((LiveModule) teacher2Adapter.getItem(position)).getLivestate());
            intent.putExtra("courseId", courseId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("termid", termId);
            intent.putExtra("isVideoLearning", classLoaded);
            if (!"".equals(coverUrl)) {
                intent.putExtra("cover", coverUrl);
            }
            startActivity(intent);
        }

    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // If PermissionUtils cannot switch the status bar to dark content, a fixed ARGB colour is
        // set on the status bar instead.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(LiveLearningActivity.this, 0x55000000);
        }
    }
}
