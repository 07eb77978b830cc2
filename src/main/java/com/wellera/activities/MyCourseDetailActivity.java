/*
 * Shows the detail rows of one course passed in the "course" intent extra, and sends a tapped row
 * to the matching study, video, paper or renewal screen. Each resume posts a detail request whose
 * response fills `details`, after which handler message 1 makes handleOtherMessage either bind the
 * list to the adapter or show the empty-tips layout. A row tap first writes the course into the
 * App instance's homeCourses and currentCourse, then chooses a target from the row's type, its
 * title keywords and whether its end time has passed.
 */
package com.wellera.activities;

import app.adapter.CourseDetailAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.ActionDialog;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.MyCourse;
import com.wellera.bean.MyCourseDetail;
import com.wellera.utils.DateUtils;
import com.wellera.utils.CourseNavigator;
import com.wellera.utils.PermissionUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCourseDetailActivity extends BaseActivity {

    /**
     * Shared by the response parser, the adapter and the click handler; it is cleared and refilled
     * on each response, and a clicked adapter index is used directly as an index into it.
     */
    private final List<MyCourseDetail> details = new ArrayList<MyCourseDetail>();
    private RelativeLayout tipsLayout;
    private TextView titleText;
    private CourseDetailAdapter adapter;
    private MyCourse course;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_course_detail_layout);
        // The "course" extra is required, because bindViews and loadDetails use it without a null
        // check.
        course = (MyCourse) getIntent().getSerializableExtra("course");
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume, not only in onCreate, refreshes the rows when the user comes
        // back from a renewal or study screen.
        handleDeepLink();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // If the dark status-bar theme cannot be applied, the status bar is instead given a
        // semi-transparent black color.
        if (!PermissionUtils.setStatusBarDarkTheme(MyCourseDetailActivity.this, true)) {
            PermissionUtils.setStatusBarColor(MyCourseDetailActivity.this, 0x55000000);
        }
    }

    private void bindViews() {
        tipsLayout = (RelativeLayout) findViewById(R.id.tips_ll);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText(course.getCourseName());
        recyclerView = (RecyclerView) findViewById(R.id.my_course_detail_rv);
        adapter = new CourseDetailAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onCourseItemClick);
    }

    /**
     * Integer.parseInt on categoryId, isShowUnit and the row's module throws NumberFormatException
     * when those strings are not numeric, so the course data must carry plain integers.
     */
    private void onCourseItemClick(int index) {
        MyCourseDetail item = details.get(index);
        HomeSelectCourse.CourseListBean courseBean = new HomeSelectCourse.CourseListBean();
        List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
        // 将课程信息存入全局变量
        courseBean.setId(course.getCourseId());
        courseBean.setTitle(course.getCourseName());
        courseList.add(courseBean);
        // The global course fields are written before any navigation, so every branch below starts
        // from the same App state.
        App.getInstance().homeCourses.setCourseList(courseList);
        App.getInstance().homeCourses.setCategoryId(Integer.parseInt(course.getCategoryId()));
        App.getInstance().homeCourses.setIsShowUnit(Integer.parseInt(course.getIsShowUnit()));
        App.getInstance().homeCourses.setExamTitle(course.getExamTitle());

        App.getInstance().currentCourse.setId(course.getCourseId());
        App.getInstance().currentCourse.setTitle(course.getCourseName());

        // The branches treat a positive difference as still inside the row's period; zero or
        // negative leads to the renewal dialog.
        long tmpCurrentTime = DateUtils.timeDifference(DateUtils.getCurrentTime(), item.getEndTime());
        // 视频商品跳转到视频播放页面
        if (item.getType().equals("videogoods")) {
            Intent intent = new Intent(this, PlayIntensiveLectureVideoActivityNew.class);
            intent.putExtra("videoProductID", item.getMemberSystemId());
            intent.putExtra("courseId", course.getCourseId());
            intent.putExtra("module", item.getModule());
            startActivity(intent);
        } else if (item.getTitle().contains("章节课") && tmpCurrentTime > 0) {
            SelectSubjectActivity.start(context, courseList, course.getCategoryId() + "," + course.getExamTitle() + "," + item.getModule(), 4, Integer.parseInt(course.getIsShowUnit()));
        } else {

            // This screen opens before the expiry check, so it is started on both the expired and
            // the unexpired path.
            SelectSubjectActivity.start(context, courseList, course.getCategoryId(), 2, 0);

            if (tmpCurrentTime <= 0) {
                View view = View.inflate(context, R.layout.act_mycourse_dialog, null);
                ActionDialog cancelConfirm = new ActionDialog(context, 0, 0, view, R.style.MyDialogStyle);
                cancelConfirm.show();
                cancelConfirm.findViewById(R.id.cancel_tv).setOnClickListener(v -> {
                    cancelConfirm.dismiss();
                });
                // Titles containing "章节课" reopen SelectSubjectActivity in mode 1 and return before
                // SelectServicesActivity is started; other titles pick fromid from the first
                // matching keyword check, in this order.
                cancelConfirm.findViewById(R.id.renew_tv).setOnClickListener(v -> {
                    Intent intent = new Intent();
                    int fromid;
                    if (item.getTitle().contains("章节课")) {
                        SelectSubjectActivity.start(context, courseList, course.getCategoryId(), 1, Integer.parseInt(course.getIsShowUnit()));
                        return;
                    }
                    if (item.getTitle().contains("考前押题")) {
                        fromid = 1;
                    } else if (item.getTitle().contains("高频题库") || item.getTitle().contains("高频考点") || item.getTitle().contains("高频易错")) {
                        if (item.getTitle().contains("高频题库")) {
                            intent.putExtra("highBuy", true);
                        }
                        fromid = 3;
                    } else {
                        if (item.getTitle().contains("章节课")) {
                            SelectSubjectActivity.start(context, courseList, course.getCategoryId(), 1, Integer.parseInt(course.getIsShowUnit()));
                            fromid = 0;
                        } else {
                            fromid = 2;
                            intent.putExtra("upcoursetag", 1);
                        }
                    }
                    // Every path that reaches here passes module, memberSystemid, fromid and
                    // courseId to SelectServicesActivity and then closes the dialog.
                    intent.putExtra("module", item.getModule());
                    intent.putExtra("memberSystemid", item.getMemberSystemId());
                    intent.putExtra("fromid", fromid);
                    intent.putExtra("courseId", courseBean.getId());
                    intent.setClass(context, SelectServicesActivity.class);
                    context.startActivity(intent);
                    cancelConfirm.dismiss();
                });
            } else {
                // 热门试卷
                if (item.getTitle().contains("热门试卷")) {
                    context.startActivity(new Intent(context, HotPaperActivity.class).putExtra("courseId", course.getCourseId()));
                } else {
                    // Rows that are not hot papers are routed by CourseNavigator from the module
                    // number and title, using the same combined "categoryId,examTitle,module"
                    // string as the chapter branch.
                    CourseNavigator jumper = new CourseNavigator(Integer.parseInt(item.getModule()), item.getTitle(), (BaseActivity) context);
                    jumper.setCourseId(course.getCourseId());
                    jumper.setCourseList(courseList, course.getCategoryId() + "," + course.getExamTitle() + "," + item.getModule(), Integer.parseInt(course.getIsShowUnit()));
                    jumper.openTarget();
                }
            }
        }
    }

    public void handleDeepLink() {
        loadDetails(true);
    }

    /**
     * The request code 0x00010010 is what links the reply back to handleResponseWithExtra; the
     * show flag is passed straight to requestApiCore.
     */
    public void loadDetails(boolean show) {
        HashMap<String, String> postParams = new HashMap<>(16);
        postParams.put("sessionid", App.getAccount(context).getSessionid());
        postParams.put("uid", App.getAccount(context).getUid());
        postParams.put("market", App.channel);
        postParams.put("courseId", course.getCourseId());
        String url = App.baseUrl + "/myStudyCenter/findMyCourseDetail";
        requestApiCore(url, "【我的课程】我的课程详情", postParams, 0x00010010, show, true);
    }

    @Override
    protected void handleResponseWithExtra(String res, int code, Object extra) throws Exception {
        // Clearing first means a non-zero errcode or an empty or missing courseList leaves no
        // rows, so the tips layout is shown. If the body is not valid JSON the constructor throws
        // after the clear and no message is sent.
        if (code == 0x00010010) {
            details.clear();
            JSONObject resJson = new JSONObject(res);
            int errcode = resJson.optInt("errcode");
            if (errcode == 0) {
                JSONArray jsonArray = resJson.optJSONArray("courseList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        Object jsonObject = jsonArray.get(i);
                        Gson gson = new Gson();
                        // Each array element is turned back into a string and parsed by Gson into
                        // one MyCourseDetail, keeping the server's order.
                        MyCourseDetail myCourseDetail = gson.fromJson(jsonObject.toString(), MyCourseDetail.class);
                        details.add(myCourseDetail);
                    }
                } else {
                    details.clear();
                }
            }
            // Sent whether or not errcode was 0, so the view is always updated to match the list.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The adapter only receives the list when it is non-empty; an empty result hides
                // the RecyclerView instead of clearing the adapter.
                if (details.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setData(details);
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
