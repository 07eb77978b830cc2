/*
 * Shows a learner's study analysis for one exam category. It fetches the exam's courses, builds a
 * tab row with a synthetic all-subjects tab first, and for each selected tab requests a trend
 * report and the exam-period study records. Control runs onCreate → loadExamCourses →
 * parseExamCourses, which posts code 1824; refreshTabs then leaves the first tab selected and the
 * tab listener fires both loads. Their parsers store report and studyRecords and post codes 0 and
 * 2430277, which handleOtherMessage turns into a line chart and cumulative totals. chartLabel
 * (which metric is charted) and dayRange (7 or 30 days) are shared state that onClick changes
 * before redrawing or reloading.
 */
package com.wellera.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.Report;
import com.wellera.bean.StudyRecordByExamDate;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LineChartHelper;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.OptionPickerDialog;
import com.wellera.view.ToastUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class AcademicAnalysisActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parsed course-list response; besides feeding courseList, its getCourseIds value becomes
     * courseId whenever the all-subjects tab is selected.
     */
    private HomeSelectCourse homeSelectCourse; // 考试下的课程数据
    /**
     * Tab data in tab order: index 0 is always the synthetic all-subjects entry with id "100000",
     * then the server's courses, so a tab position indexes straight into this list.
     */
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    /**
     * Comes from the intent; sent as examId when loading courses and as categoryId when loading
     * study records.
     */
    private String categoryId;
    /**
     * Starts as the intent extra and is replaced on every tab selection; the value "100000" marks
     * the all-subjects case in the tab listener and in loadStudyRecords.
     */
    private String courseId;
    private TabLayout tabLayout;
    private TextView todayVideoLearnTv;
    private TextView todayLiveLearnTv;
    private TextView todayShuatiNumberTv;
    private TextView videoLearningTv;
    private TextView liveLearningTv;
    private TextView doQuestionNumberTv;
    private TextView correctRateTv;
    private View videoLearningLine;
    private View liveLearningLine;
    private View doQuestionNumberLine;
    private View correctRateLine;
    private TextView sevenDayTv;
    private TextView thirtyDayTv;
    private LinearLayout videoLearningLl;
    private LinearLayout liveLearningLl;
    private LinearLayout doQuestionNumberLl;
    private LinearLayout correctRateLl;
    /**
     * Day offset added to today for the report's begin time: -6 spans seven calendar days counting
     * today, -29 spans thirty. The chart code also branches on it, with -6 meaning one point per
     * day and anything else meaning sampled points.
     */
    private int dayRange = -6;// 接口接收的查询天数参数,默认7天
    private LineChart lineChart;    //折线图
    /**
     * Reused for every redraw and cleared first, so it only ever holds the currently charted
     * metric.
     */
    private List<Entry> chartEntries = new ArrayList<>();
    /**
     * Names the metric on screen and also selects what handleOtherMessage redraws after new data
     * arrives; the strings compared there must match exactly the ones onClick assigns.
     */
    private String chartLabel = "视频学习时长:";
    private LineChartHelper chartHelper;
    private TextView switchTestPeriodTv;
    private TextView addUpLiveTimesTv; // 累计直播学习时长
    private TextView addUpVideoTimesTv; // 累计视频学习时长
    private TextView addUpShuatiTimesTv;
    private TextView addUpShuatiNumberTv;
    /**
     * Exam periods from the last successful study-record response; null until then, and
     * showExamPicker does nothing while it is null or empty.
     */
    private List<StudyRecordByExamDate> studyRecords;
    /**
     * Record whose cumulative totals are shown; set to the first record on load or to the picked
     * one, and null when the list comes back empty.
     */
    private StudyRecordByExamDate currentStudyRecord;
    /**
     * Last successfully parsed analysis report; a failed or non-zero response leaves the previous
     * one in place, and every chart branch skips drawing while it is null.
     */
    private Report report;
    /**
     * Course of the selected tab; loadStudyRecords reads its title, so it must be set before that
     * call.
     */
    private HomeSelectCourse.CourseListBean currentCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_analysis);
        categoryId = getIntent().getStringExtra("categoryId");
        courseId = getIntent().getStringExtra("courseId");
        // Views must be bound before the tab listener is attached and before any response handler
        // touches them, hence this order.
        initFields();
        setupTabListener();
        loadExamCourses();
    }

    /**
     * Every tab selection recomputes courseId and then re-requests both the analysis report and
     * the study records for it.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            	int pos = tab.getPosition();
                currentCourse = courseList.get(pos);
            	// Tab 0 or the "100000" marker sends the whole exam's course ids; any other tab
            	// sends just that course's id.
            	if (pos == 0 || courseId.equals("100000")) {
                    courseId = homeSelectCourse.getCourseIds();
                } else {
                    courseId = currentCourse.getId(true);
                }
				// Both requests read courseId, so it has to be assigned above before these calls.
				loadLearningReport();
                loadStudyRecords();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Registers the activity as the click listener for the period switch, the two day-range
     * toggles and the four metric tabs, so onClick dispatches them all by view id.
     */
    private void initFields() {
        // fields
        tabLayout = findViewById(R.id.subject_name_tablayout);
        todayVideoLearnTv = findViewById(R.id.today_video_learn_tv);
        todayLiveLearnTv = findViewById(R.id.today_live_learn_tv);
        todayShuatiNumberTv = findViewById(R.id.today_shuati_number_tv);
        sevenDayTv = findViewById(R.id.seven_day_tv);
        sevenDayTv.setOnClickListener(this);
        thirtyDayTv = findViewById(R.id.thirty_day_tv);
        thirtyDayTv.setOnClickListener(this);
        videoLearningTv = findViewById(R.id.aa_video_learning_tv);
        liveLearningTv = findViewById(R.id.aa_live_learning_tv);
        doQuestionNumberTv = findViewById(R.id.aa_doquestion_number_tv);
        correctRateTv = findViewById(R.id.aa_correct_rate_tv);
        videoLearningLine = findViewById(R.id.aa_video_learning_line);
        liveLearningLine = findViewById(R.id.aa_live_learning_line);
        doQuestionNumberLine = findViewById(R.id.aa_doquestion_number_line);
        correctRateLine = findViewById(R.id.aa_correct_rate_line);
        videoLearningLl = findViewById(R.id.aa_video_learning_ll);
        videoLearningLl.setOnClickListener(this);
        liveLearningLl = findViewById(R.id.aa_live_learning_ll);
        liveLearningLl.setOnClickListener(this);
        doQuestionNumberLl = findViewById(R.id.aa_doquestion_number_ll);
        doQuestionNumberLl.setOnClickListener(this);
        correctRateLl = findViewById(R.id.aa_correct_rate_ll);
        correctRateLl.setOnClickListener(this);
        lineChart = findViewById(R.id.graph_view);
        // Stays hidden until a trend with at least one point has been drawn.
        lineChart.setVisibility(View.INVISIBLE);
        switchTestPeriodTv = findViewById(R.id.switch_test_period);
        switchTestPeriodTv.setOnClickListener(this);
        addUpLiveTimesTv = findViewById(R.id.add_up_live_times);
        addUpVideoTimesTv = findViewById(R.id.add_up_video_times);
        addUpShuatiTimesTv = findViewById(R.id.add_up_shuati_times);
        addUpShuatiNumberTv = findViewById(R.id.add_up_shuati_number);
        // other
        chartHelper = new LineChartHelper();
    }

    /**
     * Greys all four metric labels and hides their underlines, so the onClick branch that follows
     * can highlight exactly one.
     */
    private void resetTabStyles() {
        videoLearningTv.setTextColor(getResources().getColor(R.color.gb3b3b3));
        liveLearningTv.setTextColor(getResources().getColor(R.color.gb3b3b3));
        doQuestionNumberTv.setTextColor(getResources().getColor(R.color.gb3b3b3));
        correctRateTv.setTextColor(getResources().getColor(R.color.gb3b3b3));

        videoLearningLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        videoLearningLine.setVisibility(View.INVISIBLE);
        liveLearningLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        liveLearningLine.setVisibility(View.INVISIBLE);
        doQuestionNumberLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        doQuestionNumberLine.setVisibility(View.INVISIBLE);
        correctRateLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        correctRateLine.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据考试id获取考试下的课程列表
     */
    public void loadExamCourses() {
        // Account session and uid plus the exam id; success goes to parseExamCourses, failure to a
        // network-error toast.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.getAccount(context).getUid());
        HttpUtils.request(context, logTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params,
                this::parseExamCourses, this::onExamCoursesError);
    }

    private void parseExamCourses(String result) {
        // Runs before parsing so the loading indicator is cleared even on a bad response.
        hideLoading();
        try {
            JSONObject obj = new JSONObject(result);
            // optInt returns 0 when errcode is absent, so a response without that key is treated
            // as success.
            int code = obj.optInt("errcode");
            if (code == 0) {
                Gson gson = new Gson();
                homeSelectCourse = gson.fromJson(obj.toString(), HomeSelectCourse.class);
                courseList.clear();
                // With no courses, courseList stays empty and no message is posted, so no tabs are
                // built and no report or records are requested.
                if (homeSelectCourse.getCourseList().size() > 0) {
                    HomeSelectCourse.CourseListBean courseListBeanAll = new HomeSelectCourse.CourseListBean();
                    courseListBeanAll.setTitle("全部科目");
                    courseListBeanAll.setId("100000");
                    courseListBeanAll.setShortTitle("全部科目");
                    // Prepended so that tab position 0 always means all subjects.
                    courseList.add(courseListBeanAll); // 手动添加全部科目
                    //根据课程列表，刷新选科数据
                    courseList.addAll(homeSelectCourse.getCourseList());
                    // Set before the tabs exist because selecting a tab leads to loadStudyRecords,
                    // which reads currentCourse.
                    currentCourse = courseList.get(0);
                    // Code 1824 rebuilds the tabs in handleOtherMessage.
                    handler.sendEmptyMessage(1824);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onExamCoursesError(VolleyError error) {
        showNetworkErrorToast(context);
    }

    private void loadStudyRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("categoryId", categoryId);
        // courseId is omitted for the all-subjects case, so the request is then scoped only by
        // categoryId.
        if (!courseId.equals("100000") && !currentCourse.getTitle(true).equals("全部科目")) {
            params.put("courseId", courseId);
        }
        HttpUtils.request(context, logTag, App.baseUrl + "/study/getStudyRecordByExamDate", "【学习报告】根据考期获取学习记录", params,
                this::parseStudyRecords, this::onStudyRecordsError);
    }

    private void parseStudyRecords(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.optInt("errcode");
            if (code == 0) {
                JSONArray studyRecordArray = obj.optJSONArray("list");
                // Replaced rather than appended to, so the picker lists only the latest response's
                // exam periods.
                studyRecords = new ArrayList<>();
                for (int i = 0; i < studyRecordArray.length(); i++) {
                    // Each element is converted on its own, and null results are dropped below.
                    StudyRecordByExamDate studyRecord = new Gson().fromJson(studyRecordArray.get(i).toString(), StudyRecordByExamDate.class);
                    if (studyRecord != null) {
                        studyRecords.add(studyRecord);
                    }
                }
                // A non-empty list shows its first record through code 2430277; an empty one
                // resets the totals to zero right here.
                if (studyRecords.size() > 0) {
                    // 默认显示第一条考期记录
                    currentStudyRecord = studyRecords.get(0);
                    handler.sendEmptyMessage(2430277);
                } else {
                    currentStudyRecord = null;
                    switchTestPeriodTv.setText("当前考期：");
                    addUpLiveTimesTv.setText("0小时 0分钟 ");
                    addUpVideoTimesTv.setText("0小时 0分钟 ");
                    addUpShuatiTimesTv.setText("0小时 0分钟 ");
                    addUpShuatiNumberTv.setText("0道题");
                }

                // 设置头部数据
                int todayShuatiNum = obj.optInt("shuatiNum");
                int todayWatchvod = obj.optInt("watchvod");
                int todayWatchlive = obj.optInt("watchlive");
                // Seconds split into whole hours and leftover minutes, with remaining seconds
                // dropped: 5430 → 5430/3600 = 1 hour, (5430 % 3600)/60 = 1830/60 = 30 → "1时 30分 ".
                todayVideoLearnTv.setText(todayWatchvod / 3600 + "时 " + (todayWatchvod % 3600) / 60 + "分 ");
                todayLiveLearnTv.setText(todayWatchlive / 3600 + "时 " + (todayWatchlive % 3600) / 60 + "分 ");
                todayShuatiNumberTv.setText(todayShuatiNum + "道");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onStudyRecordsError(VolleyError error) {
        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 班级-学情分析-获取班级直播视频刷题正确率_学情分析页面
     */
    private void loadLearningReport() {
        StringBuilder sb = new StringBuilder(); // 学情分析
        sb.append("https://");
        // Picks the stats host by substring of baseUrl, checking "test" before "yufa" and
        // otherwise using the default host.
        if (App.baseUrl.contains("test")) {
            sb.append("test");
        } else if (App.baseUrl.contains("yufa")) {
            sb.append("yufa");
        } else {
            sb.append("pe");
        }
        sb.append(".stats.example:8088/learning/getLearningAnalysis");
        // A configured statsUrl replaces the derived host entirely.
        if (App.statsUrl != null) {
            sb.setLength(0);
            sb.append(App.statsUrl).append("/learning/getLearningAnalysis");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        // Begin is dayRange days before today at 00:00:01 and end is today at 23:59:59, so the
        // window follows the current 7/30-day toggle.
        params.put("begintime", formatDate(true));
        params.put("endtime", formatDate(false));
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        // Checked last, so while logging out baseUrl wins over both the derived host and statsUrl.
        if (App.isLoggingOut) {
            sb.setLength(0);
            sb.append(App.baseUrl);
            sb.append("/learning/getLearningAnalysis");
        }
        HttpUtils.request(context, logTag, sb.toString(), "【班级】学情分析_获取视频直播刷题正确率数据表_学情分析页面", params,
                this::parseLearningReport, this::onLearningReportError);
    }

    private void parseLearningReport(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int errcode = obj.optInt("errcode");
            if (errcode == 0) { // 获取数据成功
                Gson gson = new Gson();
                // The whole response maps to Report, and code 0 then redraws whichever metric
                // chartLabel names.
                report = gson.fromJson(obj.toString(), Report.class);
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onLearningReportError(VolleyError error) {
        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        // Only hides the chart; report keeps its previous value.
        lineChart.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void handleOtherMessage(Message message) {
        switch (message.what) {
            // No break here: after rebuilding the tabs it falls through into case 0 to draw the
            // chart.
            case 1824: // 科目选项卡
                refreshTabs();
                // 刷新选项卡后继续填充图表数据
            case 0: //填充图表数据
                // For any metric other than video, it reuses onClick's drawing code for that
                // metric's container; a label that is neither live nor question count maps to the
                // accuracy tab.
                if (!chartLabel.equals("视频学习时长:")) {
                    onClick(chartLabel.equals("直播学习时长:") ? liveLearningLl : chartLabel.equals("刷题数量:") ? doQuestionNumberLl : correctRateLl);
                    break;
                }
				// Without a report or video trend points it leaves the chart as it was.
				if (report == null || report.getVod() == null || report.getVod().getTrend().size() <= 0) {
					break;
				}
                lineChart.setVisibility(View.VISIBLE);
                // 0 = 视频学习时长, 1 = 直播学习时长, 2 = 刷题数量, 3 = 正确率
                List<Report.VodBean.TrendBean> vodTrendList = report.getVod().getTrend();
                chartEntries.clear();
                // 当天数是7天的时候
                if (dayRange == -6) {
                    for (int m = 0; m < vodTrendList.size(); m++) {
                        chartEntries.add(new Entry(m, Float.parseFloat(vodTrendList.get(m).getScore()) / 3600 < 0 ? 0 : Float.parseFloat(vodTrendList.get(m).getScore()) / 3600, vodTrendList.get(m).getPt().substring(5)));
                    }
                } else { // 当天数是30天的时候
                    List<Report.VodBean.TrendBean> monthVodTrendList = new ArrayList<>();
                    monthVodTrendList.clear();
                    // Thirty-day mode samples every fifth item, capped at seven, then appends the
                    // last item: 30 items give indices 0,5,10,15,20,25 plus 29, which is seven
                    // points.
                    for (int m = 0; m < vodTrendList.size(); m += 5) {
                        if (monthVodTrendList.size() < 7) {
                            monthVodTrendList.add(vodTrendList.get(m));
                        }
                    }
                    monthVodTrendList.add(vodTrendList.get(vodTrendList.size() - 1));
                    for (int m = 0; m < monthVodTrendList.size(); m++) {
                        chartEntries.add(new Entry(m, Float.parseFloat(monthVodTrendList.get(m).getScore()) / 3600 < 0 ? 0 : Float.parseFloat(monthVodTrendList.get(m).getScore()) / 3600, monthVodTrendList.get(m).getPt().substring(5)));
                    }
                }
                // The helper receives the entries and the label; chartEntries is reused by the
                // next redraw.
                chartHelper.setupChart(this, lineChart, chartEntries, chartLabel);
                break;
            case 2430277: //选择考期成功
                // Both senders of 2430277 first set currentStudyRecord from a non-empty list, so
                // it is non-null here.
                int allLiveNum = currentStudyRecord.getTotalWatchlive();
                int allVideoNum = currentStudyRecord.getTotalWatchvod();
                int allShuatiTime = currentStudyRecord.getShuatiTimeLength();
                int allShuatiNum = currentStudyRecord.getTotalShuatiNum();
                // 刷新界面
                switchTestPeriodTv.setText("当前考期：" + currentStudyRecord.getTitle());
                // Same seconds-to-hours-and-minutes split as the header, e.g. 7260 → 2 hours,
                // (7260 % 3600)/60 = 1 minute.
                addUpLiveTimesTv.setText(allLiveNum / 3600 + "小时 " + (allLiveNum % 3600) / 60 + "分钟 ");
                addUpVideoTimesTv.setText(allVideoNum / 3600 + "小时 " + (allVideoNum % 3600) / 60 + "分钟 ");
                addUpShuatiTimesTv.setText(allShuatiTime / 3600 + "小时 " + (allShuatiTime % 3600) / 60 + "分钟 ");
                addUpShuatiNumberTv.setText(allShuatiNum + "道题");
                break;
        }
    }

    /**
     * Uses the device's default time zone via Calendar and SimpleDateFormat; nowDate is used only
     * by the end branch.
     */
    private String formatDate(boolean isBegin) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date();
        if (isBegin) {
            Calendar calender = Calendar.getInstance();
            // With dayRange -6 this moves back six days, so the window includes today.
            calender.add(Calendar.DATE, dayRange);
            Date beginDate = calender.getTime();
            return sdf.format(beginDate) + " 00:00:01";
        } else {
            return sdf.format(nowDate) + " 23:59:59";
        }
    }

    public void showExamPicker() {
        // Nothing to pick until a non-empty study-record response has arrived.
        if (studyRecords == null || studyRecords.size() < 1) {
            return;
        }
        List<String> examTitleList = new ArrayList<>();
        for (int i1 = 0; i1 < studyRecords.size(); i1++) {
            examTitleList.add(studyRecords.get(i1).getTitle());
        }
        OptionPickerDialog picker = new OptionPickerDialog<>(this, examTitleList);
        picker.setCycleEnabled(false); // 设置不需要循环
        picker.setCanceledOnTouchOutside(true);
        // 默认选中当前考期
        int defaultExamIndex = 0;
        // Preselects the period whose label matches the displayed text; with no match, such as
        // after the empty-list reset, it stays at index 0.
        for (int i2 = 0; i2 < studyRecords.size(); i2++) {
            if (switchTestPeriodTv.getText().equals("当前考期：" + studyRecords.get(i2).getTitle())) {
                defaultExamIndex = i2;
                break;
            }
        }
        picker.setSelectedIndex(defaultExamIndex);
        // A pick updates currentStudyRecord and reposts 2430277 to refresh the totals; no request
        // is made.
        picker.setOnItemPickListener(pos -> {
            switchTestPeriodTv.setText("当前考期："+ studyRecords.get(pos).getTitle());
            currentStudyRecord = studyRecords.get(pos);
            handler.sendEmptyMessage(2430277);
        });
        // 设置dialog宽度为屏幕宽度
        Point point = new Point();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Window window = picker.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Display display = systemService.getDefaultDisplay();
        display.getSize(point);
        layoutParams.width = point.x;
        picker.setWidth(layoutParams.width);
        window.setAttributes(layoutParams);
        picker.show();
    }

    public void refreshTabs() {
        // Guards against a call before initFields has bound the view.
        if (tabLayout == null) {
            return;
        }
        if (courseList != null && courseList.size() > 0) {
            tabLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps a repeated course response from duplicating tabs.
            tabLayout.removeAllTabs();
            int tabCount = courseList.size();
            for (int i = 0; i < tabCount; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle()));
            }
            // 设置第一个选项卡为选中状态
            tabLayout.getTabAt(0).select();
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        List<String> dateByStringList = new ArrayList<>();
        List<String> allAnswerNum = new ArrayList<>();
        // Both day toggles and all four metric tabs land here through the listeners set in
        // initFields.
        switch (v.getId()) {
            case R.id.switch_test_period:
                showExamPicker();
                break;
            case R.id.seven_day_tv:
            	// The background doubles as the selected flag: the active toggle carries the shape
            	// drawable, so clicking it again does nothing.
            	if (sevenDayTv.getBackground() != null) {
            		break;
            	}
				sevenDayTv.setTextColor(getResources().getColor(R.color.g000000));
				sevenDayTv.setBackground(getResources().getDrawable(R.drawable.shape_academic_analysis_day_item_bg));
				thirtyDayTv.setTextColor(getResources().getColor(R.color.ga4abb3));
				thirtyDayTv.setBackground(null);

				// Only the report is reloaded; the chart for the current chartLabel is redrawn
				// when its response posts code 0.
				dayRange = -6;
				loadLearningReport();
                break;
            case R.id.thirty_day_tv:
            	if (thirtyDayTv.getBackground() != null) {
            		break;
            	}
                thirtyDayTv.setTextColor(getResources().getColor(R.color.g000000));
                thirtyDayTv.setBackground(getResources().getDrawable(R.drawable.shape_academic_analysis_day_item_bg));
                sevenDayTv.setTextColor(getResources().getColor(R.color.ga4abb3));
                sevenDayTv.setBackground(null);

                dayRange = -29;
                loadLearningReport();
                break;
            case R.id.aa_video_learning_ll: //视频学习时长
                resetTabStyles();
                videoLearningLine.setVisibility(View.VISIBLE);
                videoLearningLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                videoLearningTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                // chartLabel is set before the data check, so a report that arrives later is drawn
                // for this metric.
                chartLabel = "视频学习时长:";
                if (report == null || report.getVod() == null || report.getVod().getTrend().size() <= 0) {
                    break;
                }
                lineChart.setVisibility(View.VISIBLE);
                // 0 = 视频学习时长, 1 = 直播学习时长, 2 = 刷题数量, 3 = 正确率
                List<Report.VodBean.TrendBean> vodTrendList = report.getVod().getTrend();
                chartEntries.clear();
                // 当天数是7天的时候
                if (dayRange == -6) {
                    for (int m = 0; m < vodTrendList.size(); m++) {
                        chartEntries.add(new Entry(m, Float.parseFloat(vodTrendList.get(m).getScore()) / 3600 < 0 ? 0 : Float.parseFloat(vodTrendList.get(m).getScore()) / 3600, vodTrendList.get(m).getPt().substring(5)));
                    }
                } else { // 当天数是30天的时候
                    List<Report.VodBean.TrendBean> monthVodTrendList = new ArrayList<>();
                    monthVodTrendList.clear();
                    // Same sampling as in handleOtherMessage: every fifth point up to seven, then
                    // the last one.
                    for (int m = 0; m < vodTrendList.size(); m += 5) {
                        if (monthVodTrendList.size() < 7) {
                            monthVodTrendList.add(vodTrendList.get(m));
                        }
                    }
                    monthVodTrendList.add(vodTrendList.get(vodTrendList.size() - 1));
                    for (int m = 0; m < monthVodTrendList.size(); m++) {
                        chartEntries.add(new Entry(m, Float.parseFloat(monthVodTrendList.get(m).getScore()) / 3600 < 0 ? 0 : Float.parseFloat(monthVodTrendList.get(m).getScore()) / 3600, monthVodTrendList.get(m).getPt().substring(5)));
                    }
                }
                chartHelper.setupChart(this, lineChart, chartEntries, chartLabel);
                break;
            case R.id.aa_live_learning_ll: //直播学习时长
                resetTabStyles();
                liveLearningLine.setVisibility(View.VISIBLE);
                liveLearningLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                liveLearningTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                chartLabel = "直播学习时长:";
        	    // Uses the live trend with the same seconds-to-hours scaling and 7/30-day handling
        	    // as the video tab.
        	    if (report == null || report.getLive() == null || report.getLive().getTrend().size() <= 0) {
        	    	break;
                }
                lineChart.setVisibility(View.VISIBLE);
                List<Report.LiveBean.TrendBean> liveTrendList = report.getLive().getTrend();
                chartEntries.clear();
                // 当天数是7天的时候
                if (dayRange == -6) {
                    for (int m = 0; m < liveTrendList.size(); m++) {
                        chartEntries.add(new Entry(m, Float.parseFloat(liveTrendList.get(m).getScore()) / 3600 < 0 ? 0 : Float.parseFloat(liveTrendList.get(m).getScore()) / 3600, liveTrendList.get(m).getPt().substring(5)));
                    }
                } else { // 当天数是30天的时候
                    List<Report.LiveBean.TrendBean> monthLiveTrendList = new ArrayList<>();
                    monthLiveTrendList.clear();
                    for (int m = 0; m < liveTrendList.size(); m += 5) {
                        if (monthLiveTrendList.size() < 7) {
                            monthLiveTrendList.add(liveTrendList.get(m));
                        }
                    }
                    monthLiveTrendList.add(liveTrendList.get(liveTrendList.size() - 1));
                    for (int m = 0; m < monthLiveTrendList.size(); m++) {
                        chartEntries.add(new Entry(m, Float.parseFloat(monthLiveTrendList.get(m).getScore()) / 3600 < 0 ? 0 : Float.parseFloat(monthLiveTrendList.get(m).getScore()) / 3600, monthLiveTrendList.get(m).getPt().substring(5)));
                    }
                }
                chartHelper.setupChart(this, lineChart, chartEntries, chartLabel);
                break;
            case R.id.aa_doquestion_number_ll: //刷题数量
                resetTabStyles();
                doQuestionNumberLine.setVisibility(View.VISIBLE);
                doQuestionNumberLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                doQuestionNumberTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                chartLabel = "刷题数量:";
        	    // Question counts are plotted from times as they are, with no division, and
        	    // negatives clamped to 0.
        	    if (report == null || report.getAnswer() == null || report.getAnswer().getTrend().size() <= 0) {
        	    	break;
                }
                lineChart.setVisibility(View.VISIBLE);
                List<Report.AnswerBean.TrendBean> answerTrendList = report.getAnswer().getTrend();
                chartEntries.clear();
                // 当天数是7天的时候
                if (dayRange == -6) {
                    for (int i = 0; i < answerTrendList.size(); i++) {
                        chartEntries.add(new Entry(i, Float.parseFloat(answerTrendList.get(i).getTimes()) < 0 ? 0 : Float.parseFloat(answerTrendList.get(i).getTimes()), answerTrendList.get(i).getPt().substring(5)));
                    }
                } else { // 当天数是30天的时候
                    List<Report.AnswerBean.TrendBean> monthTrendList = new ArrayList<>();
                    monthTrendList.clear();
                    for (int i = 0; i < answerTrendList.size(); i += 5) {
                        if (monthTrendList.size() < 7) {
                            monthTrendList.add(answerTrendList.get(i));
                        }
                    }
                    // For thirty days, 30 items give indices 0,5,10,15,20,25 plus 29 as the final
                    // point.
                    monthTrendList.add(answerTrendList.get(answerTrendList.size() - 1));
                    for (int i = 0; i < monthTrendList.size(); i++) {
                        chartEntries.add(new Entry(i, Float.parseFloat(monthTrendList.get(i).getTimes()) < 0 ? 0 : Float.parseFloat(monthTrendList.get(i).getTimes()), monthTrendList.get(i).getPt().substring(5)));
                    }
                }
                chartHelper.setupChart(this, lineChart, chartEntries, chartLabel);
                break;
            case R.id.aa_correct_rate_ll: //正确率
                resetTabStyles();
                correctRateLine.setVisibility(View.VISIBLE);
                correctRateLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                correctRateTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                chartLabel = "正确率:";
        	    // Accuracy values are plotted unscaled and clamped at 0, using the same sampling
        	    // as the other metrics.
        	    if (report == null || report.getAccuracy() == null || report.getAccuracy().getTrend().size() <= 0) {
        	    	break;
                }
                lineChart.setVisibility(View.VISIBLE);
                List<Report.AccuracyBean.TrendBean> accuracyTrendList = report.getAccuracy().getTrend();
                chartEntries.clear();
                // 当天数是7天的时候
                if (dayRange == -6) {
                    for (int o = 0; o < accuracyTrendList.size(); o++) {
                        chartEntries.add(new Entry(o, Float.parseFloat(accuracyTrendList.get(o).getAccuracy()) < 0 ? 0 : Float.parseFloat(accuracyTrendList.get(o).getAccuracy()), accuracyTrendList.get(o).getPt().substring(5)));
                    }
                } else { // 当天数是30天的时候
                    List<Report.AccuracyBean.TrendBean> monthAccuracyTrendList = new ArrayList<>();
                    monthAccuracyTrendList.clear();
                    for (int m = 0; m < accuracyTrendList.size(); m += 5) {
                        if (monthAccuracyTrendList.size() < 7) {
                            monthAccuracyTrendList.add(accuracyTrendList.get(m));
                        }
                    }
                    monthAccuracyTrendList.add(accuracyTrendList.get(accuracyTrendList.size() - 1));
                    for (int m = 0; m < monthAccuracyTrendList.size(); m++) {
                        chartEntries.add(new Entry(m, Float.parseFloat(monthAccuracyTrendList.get(m).getAccuracy()) < 0 ? 0 : Float.parseFloat(monthAccuracyTrendList.get(m).getAccuracy()), monthAccuracyTrendList.get(m).getPt().substring(5)));
                    }
                }
                chartHelper.setupChart(this, lineChart, chartEntries, chartLabel);
                break;
        }
    }

    @Override
    public void setStatusBar() {
        // Replaces the base class's status-bar setup with these two PermissionUtils calls, passing
        // false to the first.
        PermissionUtils.setRootViewFitsSystemWindows(this, false);
        PermissionUtils.setTranslucentStatus(this);
    }

}
