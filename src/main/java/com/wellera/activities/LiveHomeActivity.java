/*
 * Loads the live lessons for one category and course from the server and shows them as a lesson
 * list, with a second tab for the teacher's profile. onCreate reads the intent extras, binds the
 * views and sends the request. onJsonResponse parses the reply into vipList, teacher and cover,
 * then posts handler messages so that handleOtherMessage updates the views. checkLiveStatus then
 * picks the first lesson that is live or about to start, and either shows the live banner or
 * starts a per-second countdown kept in the days, hours, minutes and seconds fields. Tapping a row
 * passes its course and live info to CourseEntryHelper, and tapping the cover enters the picked
 * lesson through LiveEntryHelper.
 */
package com.wellera.activities;

import adapter.VipListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.LiveList;
import com.wellera.utils.CourseEntryHelper;
import com.wellera.utils.DateUtils;
import com.wellera.utils.DensityUtils;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.CircleNetworkImage;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播正式课列表
 */
public class LiveHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the "liveid" request parameter only when non-empty.
     */
    private String liveId;

    /**
     * Used as the "State" parameter only when a term id is present and the video-learning flag is
     * off.
     */
    private String liveState;

    // 倒计时布局
    private LinearLayout countdownLayout;
    private TextView countdownDayText;
    private TextView countdownHourText;
    private TextView countdownMinuteText;
    private TextView countdownSecondText;
    // 封面图
    private View liveRelativeLayout;
    private NetworkImageView liveImage;
    // 正在直播布局
    private LinearLayout onLivingLayout;

    private LinearLayout lessonDisplayLayout; //正式课列表
    private LinearLayout noneLayout; //无数据提示
    private ScrollView teacherScrollView; //老师简介

    private TabLayout tabLayout;
    private ListView lessonListView;
    private Button liveImageButton;
    private String cover;

    /**
     * Remaining countdown split into parts; startCountdown sets them, tickCountdown decrements
     * them, and countdownTask and updateCountdown read them.
     */
    private long days, hours, minutes, seconds;
    private VipListAdapter adapter;
    private String categoryId;
    private String courseId;
    private LiveList.Teacher teacher;


    private boolean isLive = false;
    private int pageSize = 10;
    /**
     * Nothing here increments it, so it stays 1 and every successful response clears vipList
     * before adding the new rows.
     */
    private int pageIndex = 1;
    private int pageCount = 0;
    /**
     * Filled in onJsonResponse and handed to the adapter in handleOtherMessage; row positions in
     * the adapter follow this list's order.
     */
    private List<LiveList.Vip_list> vipList = new ArrayList<>();
    /**
     * Set by checkLiveStatus to the first live or upcoming lesson and read when the cover button
     * is clicked.
     */
    private LiveList.Vip_list selectedVip = null;
    private TextView tipsText;

    private String termId;
    /**
     * hasTerm is true only when the "termid" extra is non-empty, and only then may liveState
     * override the State parameter.
     */
    private boolean hasTerm = false, isVideoLearning;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_home);
        // Extras must be read before requestLiveList, which builds its parameters from them, and
        // views bound before any response handling touches them.
        parseIntent(getIntent());
        bindViews();
        requestLiveList();
    }

    public void bindViews() {

        findViewById(R.id.act_live_consult).setOnClickListener(this);

        // 倒计时布局
        countdownLayout = (LinearLayout) findViewById(R.id.live_countdown_layout);
        countdownDayText = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        countdownHourText = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        countdownMinuteText = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        countdownSecondText = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);

        onLivingLayout = (LinearLayout) findViewById(R.id.live_onliving_layout);

        liveImage = (NetworkImageView) findViewById(R.id.live_image);
        liveRelativeLayout = findViewById(R.id.live_relativelayout);
        liveImageButton = (Button) findViewById(R.id.live_imageview);
        liveImageButton.setOnClickListener(this);

        // 直播正式课
        lessonDisplayLayout = (LinearLayout) findViewById(R.id.act_live_home_live_lesson_display_fromfindfragment);
        noneLayout = (LinearLayout) findViewById(R.id.act_live_home_none_fromfindfragment);
        teacherScrollView = (ScrollView) findViewById(R.id.act_live_home_teacher_display);

        tabLayout = (TabLayout) findViewById(R.id.act_live_home_tablayout);
        tipsText = (TextView) findViewById(R.id.tips_text);
        // Tab 0 is the lesson list and any other tab is the teacher profile; tipsText is changed
        // so the shared empty-state layout shows the message for the current tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    if (vipList.size() > 0)
                        updateVisibility(101);
                    else
                        updateVisibility(100);
                    tipsText.setText("暂无直播课程");
                } else {
                    updateVisibility(102);
                    tipsText.setText("暂无老师简介");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The TabLayout's first child is the strip holding the tab views, so the vertical dividers
        // are drawn between tabs with 10dp padding.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        linearLayout.setDividerPadding(DensityUtils.dp2px(this, 10.0F));


        countdownLayout = (LinearLayout) findViewById(R.id.live_countdown_layout);
        countdownDayText = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        countdownHourText = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        countdownMinuteText = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        countdownSecondText = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);

        onLivingLayout = (LinearLayout) findViewById(R.id.live_onliving_layout);
        liveImageButton = (Button) findViewById(R.id.live_imageview);

        // The adapter starts empty and gets its rows in handleOtherMessage once the list request
        // succeeds.
        vipList = new ArrayList<>();
        adapter = new VipListAdapter(context);
        lessonListView = (ListView) findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        lessonListView.setAdapter(adapter);
        lessonListView.setOnItemClickListener(new CourseItemClickListener());
    }


    /**
     * State codes: 100 shows only the empty placeholder, 101 the lesson list, and 102 the teacher
     * profile, or the placeholder when teacher is null or its icon, name and intro are all empty;
     * a teacher with only a name still gets the profile view.
     */
    private void updateVisibility(int state) {
        switch (state) {
            case 100:
                //没有显示老师简介，课表
                lessonDisplayLayout.setVisibility(View.GONE);
                noneLayout.setVisibility(View.VISIBLE);
                teacherScrollView.setVisibility(View.GONE);
                break;
            case 101:
                //显示课表
                lessonDisplayLayout.setVisibility(View.VISIBLE);
                noneLayout.setVisibility(View.GONE);
                teacherScrollView.setVisibility(View.GONE);
                break;
            case 102:
                //老师简介
                lessonDisplayLayout.setVisibility(View.GONE);
                if (teacher != null) {
                    if (TextUtils.isEmpty(teacher.getIcon()) && TextUtils.isEmpty(teacher.getTruename()) && TextUtils.isEmpty(teacher.getJieshao())) {
                        noneLayout.setVisibility(View.VISIBLE);
                        teacherScrollView.setVisibility(View.GONE);
                    } else {
                        teacherScrollView.setVisibility(View.VISIBLE);
                        noneLayout.setVisibility(View.GONE);
                    }
                } else {
                    noneLayout.setVisibility(View.VISIBLE);
                    teacherScrollView.setVisibility(View.GONE);
                }
                break;

        }
    }

    /**
     * A null argument leaves its view unchanged; the intro gets a line break after each Chinese
     * full stop, so "A。B。" shows as two lines.
     */
    private void showTeacher(String path, String name, String data) {

        if (path != null) {
            CircleNetworkImage imageView = (CircleNetworkImage) findViewById(R.id.act_live_home_teacher_icon);
            imageView.setImageUrl(path, App.imageLoader);
        }
        if (name != null) {
            TextView textView = (TextView) findViewById(R.id.act_live_home_teacher_name);
            textView.setText(name);
        }
        if (data != null) {
            TextView textView = (TextView) findViewById(R.id.act_live_home_teacher_introduce);
            textView.setText(data.replaceAll("。", "。\n"));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_live_consult:
                //咨询
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The account uid serves both as the Udesk sdk_token in the user info and as
                    // the customer id passed to entryChat.
                    String uid = App.getAccount(context).getUid();
                    Map<String, String> info = new HashMap<>();
                    info.put("sdk_token", uid);
                    info.put("nick_name", App.getAccount(context).getNickname());
                    info.put("cellphone", App.getAccount(context).getUsername());
                    info.put("description", "用户");

                    UdeskConfig.Builder builder = new UdeskConfig.Builder();
                    builder.setdefaultUserInfo(info);
                    UdeskConfig config = builder.build();
                    UdeskSDKManager.getInstance().entryChat(context, config, uid);
                } else {
                    // Offline: hides any loading indicator and shows the network error toast
                    // instead of opening the chat.
                    hideLoading();
                    showToastById(R.string.network_error);
                }
                break;
            case R.id.live_imageview:
                // Enters the lesson chosen by checkLiveStatus, using its channel number, type,
                // course id and name.
                new LiveEntryHelper((BaseActivity) context, selectedVip.getChannelNumber(), selectedVip.getType(), selectedVip.getCourseId(), selectedVip.getCourseName()).refresh();
                break;
            default:
                break;
        }
    }

    private class CourseItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap first fills the teacher panel with the tapped row's teacher, then hands entry
            // to CourseEntryHelper.
            showTeacher(adapter.getVipItem(position).getTeachericon(), adapter.getVipItem(position).getTeacher(), adapter.getVipItem(position).getTeacherdetail());

            //判断权限

            String courseCate;
            // Uses the category from the intent, falling back to the app-wide home course category
            // when it is null or empty.
            if (categoryId == null || categoryId.isEmpty())
                courseCate = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            else
                courseCate = categoryId;

            // Built with the resolved category and the tapped row's course id and name; the last
            // argument is passed as null.
            CourseEntryHelper accessHelper = new CourseEntryHelper(
                    context, courseCate,
                    adapter.getVipItem(position).getCourseId(),
                    adapter.getVipItem(position).getCourseName(),
                    null);
            accessHelper.setLiveInfo((BaseActivity) context, adapter.getVipItem(position).getChannelNumber()
                    , adapter.getVipItem(position).getType()
                    , adapter.getVipItem(position).getCourseId()
                    , adapter.getVipItem(position).getShortCourseName()
                    , adapter.getVipItem(position).getLivemodule_title());

            // Whether the course opens is decided by CourseEntryHelper, using the live info set
            // just above.
            accessHelper.checkPermission(null);

        }
    }

    /**
     * Extras that are absent come back null, and isVideoLearning defaults to false.
     */
    private void parseIntent(Intent intent) {
        liveId = intent.getStringExtra("liveid");
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        liveState = intent.getStringExtra("liveState");
        cover = intent.getStringExtra("cover");
        termId = intent.getStringExtra("termid");
        isVideoLearning = intent.getBooleanExtra("isVideoLearning", false);
        if (termId != null && !termId.isEmpty()) {
            hasTerm = true;
        } else {
            hasTerm = false;
        }

    }


    /**
     * Scans in adapter order and stops at the first lesson that is live or waiting to start, so
     * for states [ended, waiting, live] index 1 is picked and gets a countdown, not the live one
     * at index 2.
     */
    private void checkLiveStatus() throws ParseException {
        int pos = -1;
        for (int i = 0; i < adapter.getCount(); i++) { // 搜索第一条直播中或待开始的课程
            LiveList.Vip_list item = adapter.getVipItem(i);
            if ("直播中".equals(item.getState())) {
                pos = i;
                isLive = true;
                break;
            } else if ("待开始".equals(item.getState()) || "即将开始".equals(item.getState())) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            if (isLive) {
                selectedVip = this.adapter.getVipItem(pos);
                onLivingLayout.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.GONE);

            } else {
                // 计算倒计时
                LiveList.Vip_list item = this.adapter.getVipItem(pos);
                String start = item.getStartTime();
                String nowTime = DateUtils.now();
                // The difference is treated as milliseconds by startCountdown.
                long countdown = DateUtils.millisUntil(nowTime, start);
                // 启动倒计时
                startCountdown(countdown);
                selectedVip = adapter.getVipItem(pos);
                countdownLayout.setVisibility(View.VISIBLE);
                liveRelativeLayout.setVisibility(View.VISIBLE);
                onLivingLayout.setVisibility(View.GONE);

            }
        } else {
            // No live or upcoming lesson: banner, countdown and cover area are all hidden.
            countdownLayout.setVisibility(View.GONE);
            onLivingLayout.setVisibility(View.GONE);
            liveRelativeLayout.setVisibility(View.GONE);

        }


    }


    /**
     * Re-posts itself every second until the total reaches zero and updateCountdown stops it. Only
     * one instance may be pending at a time, or the display would drop two or more seconds per
     * real second.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The tick happens before the display update, so the first repost shows one second
            // less than startCountdown did; reposting stops once all parts sum to zero.
            tickCountdown();
            updateCountdown(days, hours, minutes, seconds);
            if (days + hours + minutes + seconds > 0)
                handler.postDelayed(this, 1000);
        }
    };

    /**
     * Splits milliseconds into parts; for example 90,061,000 ms gives 90061 s, days 1, hours
     * (90061-86400)/3600 = 1, minutes (3661-3600)/60 = 1 and seconds 1, shown as 1 01:01:01.
     */
    private void startCountdown(long countdown) {
        days = countdown / (24 * 60 * 60 * 1000);
        hours = (countdown / 1000 - days * 60 * 60 * 24) / 3600;
        minutes = (countdown / 1000 - days * 60 * 60 * 24 - hours * 3600) / 60;
        seconds = countdown / 1000 - days * 60 * 60 * 24 - hours * 60 * 60 - minutes * 60;
        updateCountdown(days, hours, minutes, seconds);
        // The first tick runs one second after the initial display.
        handler.postDelayed(countdownTask, 1000);
    }

    private void updateCountdown(long days, long hours, long minutes, long seconds) {
        // A zero or negative total, for example a start time already passed, removes any pending
        // task, hides the countdown and cover, shows the live layout and refreshes the list rows.
        if (days + hours + minutes + seconds <= 0) {
            handler.removeCallbacks(countdownTask);
            countdownLayout.setVisibility(View.GONE);
            liveRelativeLayout.setVisibility(View.GONE);
            onLivingLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            countdownDayText.setText(String.valueOf(days));
            countdownHourText.setText(padTime(hours));
            countdownMinuteText.setText(padTime(minutes));
            countdownSecondText.setText(padTime(seconds));
        }
    }


    /**
     * Pads to two digits: 5 gives "05" and 12 gives "12".
     */
    private String padTime(long time) {
        return time >= 10 ? time + "" : "0" + time;
    }


    /**
     * Borrows from the next larger unit when one drops below zero, for example 1 day 00:00:00
     * becomes 0 days 23:59:59.
     */
    private void tickCountdown() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;

            if (minutes < 0) {
                minutes = 59;
                hours--;

                if (hours < 0) {
                    hours = 23;
                    days--;

                    // should not happen
                    if (days < 0) {
                        // Clamping everything to zero makes the sum zero, so updateCountdown stops
                        // the countdown on this tick.
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }
        }
    }


    /**
     * 获取直播正式课列表
     */
    public void requestLiveList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        String currentCourseId;
        // An empty categoryId or courseId falls back to the app-wide home category and current
        // course.
        params.put("categoryid", TextUtils.equals(categoryId, "") ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : categoryId);
        currentCourseId = TextUtils.equals(courseId, "") ? App.getInstance().currentCourse.getId() : courseId;
        params.put("courseid", currentCourseId);
        // State is 4 for video learning; otherwise it is liveState when a term is present and
        // liveState is non-empty, else 1.
        if (isVideoLearning)
            params.put("State", String.valueOf(4));
        else {
            if (hasTerm) {
                params.put("State", (liveState == null || "".equals(liveState)) ? String.valueOf(1) : liveState);
            } else {
                params.put("State", String.valueOf(1));
            }
        }
        if (!TextUtils.isEmpty(liveId))
            params.put("liveid", liveId);
        if (!TextUtils.isEmpty(termId))
            params.put("termId", termId);
        if (pageIndex == 0)
            pageIndex = 1;
        params.put("pageindex", String.valueOf(pageIndex));
        // Requests up to 1000 rows in a single page.
        params.put("pagesize", String.valueOf(1000));
        // Request code 4872 routes the reply to the matching case in onJsonResponse.
        requestApiCore(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 4872, true, true);
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requestCode) {
        super.onJsonResponse(response, requestCode);
        switch (requestCode) {
            case 4872:
                // Only errcode 0 is handled; any other code leaves the current list and views
                // unchanged.
                int code = response.optInt("errcode");
                if (0 == code) {
                    // A missing teacher object is replaced by an empty Teacher, so later getter
                    // calls on teacher do not hit null.
                    teacher = new Gson().fromJson(response.optString("teacher"), LiveList.Teacher.class);
                    if (teacher == null)
                        teacher = new Gson().fromJson("{}", LiveList.Teacher.class);
                    // Cancels any running countdown before new data arrives, so checkLiveStatus
                    // can start a fresh one without two being pending.
                    handler.removeCallbacks(countdownTask);
                    // The cover from the intent is kept unless the response carries a non-empty
                    // one.
                    if (!"".equals(response.optString("cover")))
                        cover = response.optString("cover");
                    // Message 100 makes handleOtherMessage load the cover image and pass it to the
                    // adapter.
                    handler.obtainMessage(100).sendToTarget();

                    pageCount = response.optInt("pageCount");
                    JSONArray data = response.optJSONArray("vip_list");
                    if (data != null && data.length() > 0) {
                        if (1 == pageIndex)
                            vipList.clear();
                        vipList.addAll(new Gson().fromJson(response.optString("vip_list"), new TypeToken<List<LiveList.Vip_list>>() {
                        }.getType()));
                        // If any one of the three teacher fields is empty, all three are taken
                        // from the first lesson's teacher fields.
                        if (TextUtils.isEmpty(teacher.getJieshao()) || TextUtils.isEmpty(teacher.getTruename()) || TextUtils.isEmpty(teacher.getIcon())) {
                            teacher.setIcon(vipList.get(0).getTeachericon());
                            teacher.setJieshao(vipList.get(0).getTeacherdetail());
                            teacher.setTruename(vipList.get(0).getTeacher());
                        }
                    } else {
                        // An empty or missing array clears the list so the empty placeholder is
                        // shown.
                        vipList.clear();
                    }
                    // Message 4872 makes handleOtherMessage show the list, run checkLiveStatus and
                    // fill the teacher panel.
                    handler.obtainMessage(4872).sendToTarget();
                }
                break;
        }
    }

    /**
     * Network failures get no handling in this class, so the views keep whatever they showed
     * before.
     */
    @Override
    protected void onNetworkError(int requestCode) {

    }

    @Override
    protected void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);

        switch (msg.what) {
            case 100:
                //封面
                if (!"".equals(cover) && !TextUtils.isEmpty(cover)) {
                    liveImage.setImageUrl(cover, App.imageLoader);
                    adapter.setCover(cover);
                }
                break;
            case 4872:
                // With rows: the adapter gets the list, the list view is shown and the live or
                // upcoming lesson is picked; a ParseException from that check is only printed.
                if (vipList.size() > 0) {
                    adapter.setData(vipList);
                    updateVisibility(101);
                    try {
                        checkLiveStatus();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    updateVisibility(100);
                }
                // The teacher panel is filled from the parsed teacher whether or not any lessons
                // came back.
                showTeacher(teacher.getIcon(), teacher.getTruename(), teacher.getJieshao());
                break;
        }

    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Asks for dark status bar icons, and if that call returns false, sets the status bar to
        // this fixed colour value instead.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true))
            PermissionUtils.setStatusBarColor(this, 1426063360);
    }


}
