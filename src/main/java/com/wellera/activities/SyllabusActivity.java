/*
 * Shows a live-course schedule: a calendar on top, plus a day list and a month expandable list
 * that two tab buttons switch between. Every date change goes through loadSyllabus, which records
 * currentMonth and sends request code 0. Date changes come from the first load, a calendar page
 * swipe, a day tap, or confirming the picker dialog. onJsonResponse adds calendar indicator dots
 * once per month, replaces daySyllabusList, and posts messages to uiHandler to redraw the calendar
 * and the day adapter. A one-second refreshRunnable rebinds the countdown hints of the visible day
 * rows, and onDestroy removes its pending callbacks.
 */
package com.wellera.activities;

import listeners.OnCalendarItemClickListener;
import listeners.OnCalendarPagerChangeListener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Syllabus;
import com.wellera.calendar.CalendarDay;
import com.wellera.calendar.CalendarView;
import com.wellera.fragments.TitleHomeFragment;
import com.wellera.utils.ConfigUtils;
import com.wellera.utils.DateUtils;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.view.ShareHelper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程表Activity
 */
public class SyllabusActivity extends BaseActivity {

    private CalendarView calendarView;
    /**
     * Built lazily on the first title tap and then reused, so its pickers keep the last chosen
     * values between showings.
     */
    private Dialog timePickerDialog;

    // 日期指示点
    private ArrayList<Calendar> indicatorDates = new ArrayList<>();

    // 当前月份
    private String currentMonth;

    // 已加载过指示点的月份
    private ArrayList<String> loadedMonths = new ArrayList<>();

    // 日课程表数据
    private ArrayList<Syllabus> daySyllabusList = new ArrayList<>();
    /**
     * Rows are backed by daySyllabusList through dayAdapter; the refresh runnable walks this
     * view's visible children directly.
     */
    private ListView dayListView;

    // 日课程表适配器
    private SyllabusListAdapter dayAdapter;

    // 月课程表
    private ExpandableListView monthListView;
    /**
     * Reads syllabusByDate and dateKeys; group position i is resolved through dateKeys.get(i).
     */
    private ExpandableMonthAdapter monthAdapter;

    // 切换 日/月 课程表
    private int tabMode = 1; // 1: 日课程表  2: 月课程表

    // 点击的课程
    private Syllabus selectedSyllabus;

    /**
     * The layout must be set before setUpViews, because every findViewById there depends on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout for the calendar, the title fragment, and both schedule lists.
        setContentView(R.layout.activity_syllabus);

        setUpViews();
    }

    /**
     * Expects {year, month, day} with a 1-based month and subtracts 1 for Calendar's 0-based
     * months. For example, {y, 3, 5} becomes set(y, 2, 5) and formats as "y-03-05". Fields other
     * than year, month and day keep the current time, which the "yyyy-MM-dd" pattern ignores.
     */
    private String formatDate(int[] date){
        Calendar calendar = Calendar.getInstance();
        calendar.set(date[0],date[1] - 1 ,date[2]);
       return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Created while the activity is constructed, so it runs on that thread's looper. Message 1
     * pushes the accumulated indicatorDates into the calendar; message 2 tells the day adapter
     * that daySyllabusList changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(calendarView != null){
                        calendarView.setShowIndicator(indicatorDates);
                    }
                    break;
                case 2:
                    if(dayAdapter != null){
                        dayAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private TitleHomeFragment mTitleTabsFragment;

    /**
     * Takes a "yyyy-MM-dd" string, which every caller builds with formatDate or
     * DateUtils.formatNow.
     */
    private void loadSyllabus(String date) {
        super.showLoadingDefault(false);

        HashMap<String, String> params = new HashMap<String, String>(16);
        // Account and session identify the user; the category comes from the home course
        // selection.
        params.put("uid",App.getAccount(context).getUid());
        params.put("sessionid",App.getAccount(context).getSessionid());
        params.put("categoryid", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("livedate", date);
        params.put("market", App.channel);
        params.put("from", "androidapp");

        // 当前月份
        currentMonth = date.substring(0, 7);

        // Request code 0 routes the reply to the only branch of onJsonResponse. That branch relies
        // on currentMonth, which is set just above before the request leaves.
        requestApiWithCode(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 0);
    }

    private ShareHelper shareHelper;

    /**
     * Wires the title, the calendar, both lists and the tab buttons. It then issues the first load
     * for today and starts the one-second countdown ticker.
     */
    private void setUpViews() {
        shareHelper = new ShareHelper(this);

        // The title fragment must be declared in activity_syllabus with this id, or the calls
        // below fail.
        mTitleTabsFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
        mTitleTabsFragment.setTitleVisibility(View.GONE);
        mTitleTabsFragment.getTitleTxtNoPadding().setVisibility(View.VISIBLE);
        // The title text doubles as a button that opens the date picker dialog.
        mTitleTabsFragment.getTitleTxtNoPadding().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Creates the dialog only once; later taps show the same instance.
            if (timePickerDialog == null) {
                    timePickerDialog = createTimePickerDialog();
                }
                timePickerDialog.show();
            }
        });

        // 分享区域的显示和隐藏
        if (ConfigUtils.isShareHidden(0)) {
            // ConfigUtils decides whether sharing is offered on this screen.
            mTitleTabsFragment.getShareImg().setVisibility(View.GONE);
        } else {
            mTitleTabsFragment.getShareImg().setVisibility(View.VISIBLE);
        }
        mTitleTabsFragment.getShareImg().setImageResource(R.drawable.bkkt_syllabus_share_selector);
        mTitleTabsFragment.getShareImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share root must be set before share() so the helper knows which layout
                // belongs to this screen.
                shareHelper.setShareRoot(R.id.syllabus_root_layout);
                // Shares the schedule page with a fixed title and description.
                shareHelper.share("http://www.liveschool.example/live/getAllLivelistview", "乐学直播课程表\n乐学网直播课程一览表，让精彩不错过", "乐学网直播课程一览表，让精彩不错过", null);
            }
        });

        mTitleTabsFragment.getShadowView().setVisibility(View.GONE); // 影子背景不显示

        // 日历
        calendarView = (CalendarView) findViewById(R.id.act_syllabus_calendarview);
        // init() runs before setShowIndicator and getDateInit, which read the calendar's state.
        calendarView.init();

        // 初始化指定位置显示的点元素
        calendarView.setShowIndicator(indicatorDates);
        // getDateInit().toArray() yields {year, month, day} with a 1-based month, so indices 0 and
        // 1 form the "year, month" title.
        mTitleTabsFragment.getTitleTxtNoPadding().setText(calendarView.getDateInit().toArray()[0] + "年" + calendarView.getDateInit().toArray()[1] + "月");

        // 设置日历月改变监听器
        calendarView.setOnPagerChangeListener(new OnCalendarPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // A swipe to another month reloads with the date the pager reports, which also
                // moves currentMonth, and relabels the title.
                loadSyllabus(formatDate(date));
                mTitleTabsFragment.getTitleTxtNoPadding().setText(date[0] + "年" + date[1] + "月");
            }
        });

        // 日历item点击事件监听器
        calendarView.setOnItemClickListener(new OnCalendarItemClickListener() {
            @Override
            public void onItemClick(View view, CalendarDay calendarDay) {
                // Tapping a day reloads for that day; if the day falls in a new month,
                // onJsonResponse also adds that month's dots.
                loadSyllabus(formatDate(calendarDay.toArray()));
            }
        });

        // 日课程表
        dayListView = (ListView) findViewById(R.id.act_syllabus_listview);
        // The empty view shows whenever the adapter has no rows, for example when a response has
        // no "vip_list".
        dayListView.setEmptyView(findViewById(R.id.act_syllabus_listview_empty));

        // The adapter wraps daySyllabusList itself, so clearing and refilling that list in
        // onJsonResponse and then notifying is enough to redraw. Resource 0 is never inflated
        // because getView inflates its own row layout.
        dayAdapter = new SyllabusListAdapter(context, 0 , daySyllabusList);
        dayListView.setAdapter(dayAdapter);

        // Opens the live or replay entry for the tapped course.
        dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击进入播放页
                selectedSyllabus  = (Syllabus)parent.getItemAtPosition(position);

                    LiveEntryHelper helper = new LiveEntryHelper((BaseActivity) context,
                        selectedSyllabus.getChannelNumber(), selectedSyllabus.getType(),
                        selectedSyllabus.getCourseId(), selectedSyllabus.getCourseName());
                    // The model title joins the exam title, the short course name, a fixed replay
                    // label, and "short name-module title" with semicolons.
                    helper.setModelTitle(App.getInstance().homeCourses.getExamTitle() + ";" +
                        selectedSyllabus.getShortCourseName() + ";直播回放;" + selectedSyllabus.getShortCourseName()
                        + "-" + selectedSyllabus.getLivemodule_title());
                    // refresh() is called after the title is set, so the helper starts with all
                    // its values in place.
                    helper.refresh();
            }
        });

        // 默认显示的课程表
        loadSyllabus(DateUtils.formatNow("yyyy-MM-dd"));


        // 日课程表
        findViewById(R.id.tvbt_liveday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchTab tells the buttons apart by view id, so both listeners can share it.
                switchTab(v);
            }
        });

        // 月课程表
        findViewById(R.id.tvbt_livemonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(v);
                calendarView.getCurrentDate();
            }
        });

        monthListView = (ExpandableListView) findViewById(R.id.expandablelistview_month);
        monthAdapter = new ExpandableMonthAdapter();
        monthListView.setAdapter(monthAdapter);
        // The group header layout carries its own styling.
        monthListView.setGroupIndicator(null); // 去掉指示图标
        monthListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //点击进入播放页
                selectedSyllabus  = syllabusByDate.get(dateKeys.get(groupPosition)).get(childPosition);

                // Same entry flow as the day list, but the course is resolved through dateKeys and
                // syllabusByDate rather than the adapter.
                LiveEntryHelper helper = new LiveEntryHelper((BaseActivity) context,
                        selectedSyllabus.getChannelNumber(), selectedSyllabus.getType(),
                        selectedSyllabus.getCourseId(), selectedSyllabus.getCourseName());
                helper.setModelTitle(App.getInstance().homeCourses.getExamTitle() + ";" +
                        selectedSyllabus.getShortCourseName() + ";直播回放;" + selectedSyllabus.getShortCourseName()
                        + "-" + selectedSyllabus.getLivemodule_title());
                helper.refresh();
                // Returning true marks the child click as handled.
                return true;
            }
        });

        // Colors the tab buttons to match the initial tabMode of 1.
        updateTabColors();

        // Starts the countdown ticker; refreshRunnable reposts itself, so this single post keeps
        // it running until onDestroy.
        handler.postDelayed(refreshRunnable, 1000);
        // Starts on the day view to match tabMode 1.
        findViewById(R.id.linearly_month).setVisibility(View.GONE);
        findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
        calendarView.getCurrentDate();
    }

    /**
     * Clearing every callback on handler stops refreshRunnable. Otherwise it would keep reposting
     * itself and touching views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Every second it rebinds only the countdown hint of on-screen day rows instead of redrawing
     * the whole list. It reschedules itself even while the month tab is shown, but does no work
     * there.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            //更新即将直播
            if (tabMode == 1) {
                int firstVisiblePosition = 0;
                int lastVisiblePosition = 0;
                // getLastVisiblePosition returns -1 when the list has no children, which the check
                // below uses to skip the loop.
                firstVisiblePosition = dayListView.getFirstVisiblePosition();
                lastVisiblePosition = dayListView.getLastVisiblePosition();
                if (lastVisiblePosition >= 0) {
                    for (int i = firstVisiblePosition; i <= lastVisiblePosition ; i++) {
                        // Children are indexed relative to the first visible row. For example,
                        // with first = 3 and last = 6, positions 3 to 6 map to children 0 to 3.
                        View v = dayListView.getChildAt(i - firstVisiblePosition);
                        if (v != null) {
                            // The tag was set by getView, so each visible child carries a
                            // ViewHolder.
                            dayAdapter.bindTimerHint(i, (SyllabusListAdapter.ViewHolder) v.getTag());
                        }
                    }
                }
            }

            // Reposts itself with the same one-second delay.
            handler.postDelayed(this,1000);
        }
    };

    // 切换 日/月 课程表
    private void switchTab(View v) {
        // Sets tabMode and shows exactly one of the two containers; the runnable and the tab
        // colors read tabMode.
        switch (v.getId()) {
            case R.id.tvbt_liveday:
                tabMode = 1;
                findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
                findViewById(R.id.linearly_month).setVisibility(View.GONE);
                break;
            case R.id.tvbt_livemonth:
                tabMode = 2;
                findViewById(R.id.linearly_month).setVisibility(View.VISIBLE);
                findViewById(R.id.linearly_day).setVisibility(View.GONE);
                break;
        }
        // Runs after tabMode changes so the colors follow the new mode.
        updateTabColors();
    }

    /**
     * Backed by daySyllabusList, which the activity clears and refills in place.
     */
    private class SyllabusListAdapter extends ArrayAdapter<Syllabus> {

        public SyllabusListAdapter(Context context, int resource, List<Syllabus> list) {
            super(context, resource, list);
        }

        /**
         * Caches the row's text views so getView and the ticker skip repeated findViewById calls.
         */
        class ViewHolder {
            TextView categoryNameView;
            TextView titleView;
            TextView startTimeView;
            TextView timerHintView;
            TextView teacherView;
        }

        /**
         * The ticker may pass positions of rows still on screen after the list shrank, so
         * positions past the end are ignored. A timer value of "1" means live now, "0" means
         * ended, and anything else is shown after a countdown prefix. A null value leaves the view
         * as it was.
         */
        public void bindTimerHint(int position ,ViewHolder holder){
            if(position > daySyllabusList.size()-1){
                return;
            }
            Syllabus syllabus = getItem(position);
            String timer = syllabus.getTimerHintDate();
            if(timer != null ){
                if(timer.equals("1")){
                    holder.timerHintView.setText("正在直播中");
                    holder.timerHintView.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                }else if( timer.equals("0")){
                    holder.timerHintView.setText("已结束");
                    holder.timerHintView.setTextColor(getResources().getColor(R.color.gb3b3b3));
                }else {
                    holder.timerHintView.setText("倒计时"+timer);
                    holder.timerHintView.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                }
            }
        }

        /**
         * Inflates a row only when none is recycled; otherwise it reuses the holder stored in the
         * tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.act_syllabus_listview_item, null);
                holder = new ViewHolder();
                holder.categoryNameView = (TextView) convertView.findViewById(R.id.listview_item_categoryname);
                holder.titleView = (TextView) convertView.findViewById(R.id.listview_item_title);
                holder.startTimeView = (TextView) convertView.findViewById(R.id.listview_item_starttime);
                holder.timerHintView = (TextView) convertView.findViewById(R.id.timer_hint_date);
                holder.teacherView = (TextView) convertView.findViewById(R.id.listview_item_teacher);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 首项与尾项有不同的间隔
            if (position == 0) {
                // Padding is in raw pixels. With a single row, position 0 wins, giving top 30 and
                // bottom 15.
                convertView.setPadding(30, 30, 30, 15);
            } else if (position == (getCount() - 1)) {
                convertView.setPadding(30, 15, 30, 30);
            } else {
                convertView.setPadding(30, 15, 30, 15);
            }

            // The countdown hint is bound here and again each second by refreshRunnable.
            bindTimerHint(position,holder);
            Syllabus syllabus = getItem(position);
            // Title is "course name — module title"; the category line shows the syllabus title.
            holder.titleView.setText(syllabus.getCourseName() + " — " + syllabus.getLivemodule_title());
            holder.categoryNameView.setText(syllabus.getTitle());
            // Shows the time range as "start-end".
            holder.startTimeView.setText(syllabus.getStarttime() + "-" + syllabus.getEndtime());
            holder.teacherView.setText(syllabus.getTeacher());

            return convertView;
        }
    }

    // 切换 日/月 按钮颜色
    private void updateTabColors() {
        // The active tab gets the downLoadTextNomal color and the other gets
        // textColorforItemTitle.
        if (tabMode == 1) {
            TextView dayButton = (TextView) findViewById(R.id.tvbt_liveday);
            dayButton.setTextColor(getResources().getColor(R.color.downLoadTextNomal));
            TextView monButton = (TextView) findViewById(R.id.tvbt_livemonth);
            monButton.setTextColor(getResources().getColor(R.color.textColorforItemTitle));
        } else {
            TextView monButton = (TextView) findViewById(R.id.tvbt_livemonth);
            monButton.setTextColor(getResources().getColor(R.color.downLoadTextNomal));
            TextView dayButton = (TextView) findViewById(R.id.tvbt_liveday);
            dayButton.setTextColor(getResources().getColor(R.color.textColorforItemTitle));
        }
    }

    // 切换日期弹窗控件
    private Dialog createTimePickerDialog() {
        // Builds the year/month/day picker. Its confirm button moves the calendar and reloads the
        // schedule.
        Dialog dialog = new Dialog(SyllabusActivity.this, R.style.dialog_style);

        LayoutInflater inflater = LayoutInflater.from(SyllabusActivity.this);
        final View dialog_view = inflater.inflate(R.layout.dialog_syllabus_choose_time, null); // 得到加载view
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER); // 设置窗口弹出位置，居中显示
        // Android requires window features to be requested before content is added, so this must
        // precede setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0); // 消除背景空白
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        window.setAttributes(lp);

        dialog.setContentView(dialog_view);



        final TextView timeView = (TextView) dialog_view.findViewById(R.id.dialog_time);

        final NumberPicker yearPicker = (NumberPicker) dialog_view.findViewById(R.id.picker_year);
        // Years are limited to 1990–2030 and days to 1–31 whatever the month. Whether a
        // combination is valid is decided by calendarView.setDate on confirm.
        yearPicker.setMaxValue(2030); // 最大值
        yearPicker.setMinValue(1990); // 最小值
        // Starts from the calendar's initial date, read once when the dialog is built.
        yearPicker.setValue(  calendarView.getDateInit().toArray()[0]); // 初始值
        final NumberPicker monthPicker = (NumberPicker) dialog_view.findViewById(R.id.picker_month);
        monthPicker.setMaxValue(12); // 最大值
        monthPicker.setMinValue(1); // 最小值
        monthPicker.setValue( calendarView.getDateInit().toArray()[1]); // 初始值
        final NumberPicker dayPicker = (NumberPicker) dialog_view.findViewById(R.id.picker_day);
        dayPicker.setMaxValue(31); // 最大值
        dayPicker.setMinValue(1); // 最小值
        dayPicker.setValue(  calendarView.getDateInit().toArray()[2]); // 初始值

        // The preview text is set once here; each listener below rebuilds it, using newVal for its
        // own picker.
        timeView.setText(yearPicker.getValue() + "年" + monthPicker.getValue() + "月" + dayPicker.getValue() + "日");

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timeView.setText(newVal + "年" + monthPicker.getValue() + "月" + dayPicker.getValue() + "日");
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timeView.setText(yearPicker.getValue() + "年" + newVal + "月" + dayPicker.getValue() + "日");
            }
        });
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timeView.setText(yearPicker.getValue() + "年" + monthPicker.getValue() + "月" + newVal + "日");
            }
        });

        TextView btnCancel = (TextView) dialog_view.findViewById(R.id.btn_cancel);
        TextView btnConfirm = (TextView) dialog_view.findViewById(R.id.btn_confirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the pickers keep their values for the next
                // showing.
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = tabMode;
                // Reloads only when setDate accepts the date, and then uses the calendar's
                // resulting current date.
                if (calendarView.setDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue())) {
                    loadSyllabus(formatDate(calendarView.getCurrentDate()));
                }

                // Dismisses whether or not the date was accepted.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Keys are the group header strings; each value is that group's courses in display order.
     */
    private Map<String, List<Syllabus>> syllabusByDate = new HashMap<>();
    /**
     * Gives the display order of the groups. It must hold exactly the keys of syllabusByDate,
     * because the group count comes from the map while lookups go through this list.
     */
    private List<String> dateKeys = new ArrayList<>();

    private class ExpandableMonthAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
           // The count comes from the map, so a dateKeys list shorter than the map fails on
           // lookup.
           return syllabusByDate.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A key missing from the map makes get() return null here.
            List<Syllabus> syllabusList = syllabusByDate.get(dateKeys.get(groupPosition));
            return syllabusList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object is that group's course list, not the key string.
            return syllabusByDate.get(dateKeys.get(groupPosition));
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return syllabusByDate.get(dateKeys.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            // IDs are plain positions, consistent with hasStableIds returning false.
            return i;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Recycled header views are reused; only the title text is reset.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.month_expand_parent_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.parent_title);
            // The header shows the key string itself.
            tv.setText( dateKeys.get(groupPosition));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Reuses the day row layout but sets only three of its fields; the others keep
                // whatever the layout or a recycled view held.
                convertView = inflater.inflate(R.layout.act_syllabus_listview_item, null);
            }

            // Resolved the same way as in onChildClick, so the tapped child matches the drawn one.
            Syllabus syllabus = syllabusByDate.get(dateKeys.get(groupPosition)).get(childPosition);
            ((TextView)convertView.findViewById(R.id.listview_item_categoryname)).setText(syllabus.getCourseName() + " — " + syllabus.getTitle());
            ((TextView)convertView.findViewById(R.id.listview_item_title)).setText(syllabus.getTitle());
            ((TextView)convertView.findViewById(R.id.listview_item_starttime)).setText("S:" + syllabus.getStarttime());
            // The start time is shown with an "S:" prefix.
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows must be selectable, or they are disabled and the child click listener
            // never fires.
            return true;
        }
    }

    /**
     * Handles request code 0 from loadSyllabus. The reply carries "dateList", which sets calendar
     * dots once per month, and "vip_list", which replaces the day schedule on every reply.
     */
    @Override
    protected void onJsonResponse(JSONObject result, int requestCode) {
        if (requestCode == 0) {
            // Each entry is an object with a "date" field in "yyyy-MM-dd" form.
            JSONArray datelist = result.optJSONArray("dateList");//课程日期列表
            // Marking the month as loaded, even when it has no dates, stops later replies for that
            // month from adding duplicate dots.
            if (!loadedMonths.contains(currentMonth)) {
                loadedMonths.add(currentMonth);//已加载过的月份

                if (datelist != null && datelist.length() > 0) {

                    for (int i = 0; i < datelist.length(); i++) {
                        JSONObject week = datelist.optJSONObject(i);
                        // Splits "yyyy-MM-dd" into three parts and subtracts 1 from the month for
                        // Calendar.
                        String[] date = week.optString("date").split("-");
                        int[] calendardate = new int[]{Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])};
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(calendardate[0],calendardate[1],calendardate[2]);

                        // Dots accumulate across months and are never removed, so the calendar
                        // keeps every month already visited.
                        indicatorDates.add(calendar);
                    }

                    // Dropping any pending message 1 before scheduling a new one collapses quick
                    // replies into one redraw 200 ms later.
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessageDelayed(1,200);
                }
            }


            // 日课程表
            JSONArray day_arrays = result.optJSONArray("vip_list");
            // Clearing happens even when "vip_list" is missing, so a day without courses shows the
            // empty view.
            daySyllabusList.clear();

            if (day_arrays != null && day_arrays.length() > 0) {
                for (int i = 0; i < day_arrays.length(); i++) {
                    JSONObject course = day_arrays.optJSONObject(i);
                    Gson gson = new Gson();
                    // Each course object is mapped onto Syllabus by Gson field matching.
                    Syllabus syllabus = gson.fromJson(course.toString(), Syllabus.class);

                    daySyllabusList.add(syllabus);
                }
            }

            // The notify goes through uiHandler, so the list is redrawn on the thread that created
            // that handler.
            uiHandler.sendEmptyMessage(2);
        }
    }
}
