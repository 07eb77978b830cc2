/*
 * Shows the exam's courses in a grid and, below it, the selected course's viewing records, live or
 * recorded as isFromLivePage says. onCreate sends the course-list request and at once the records
 * request for the intent's courseId. onJsonResponse routes by request code: it either marks the
 * matching course as selected or replaces the record list. Tapping a course updates courseId and
 * reloads the records, so courseId is the state the two requests share.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.CourseChooseAdapter;
import app.adapter.LiveVideoAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.FanliCategory;
import com.wellera.bean.LiveOrVodListData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 直播时长 / 录播时长 of the class tab: the exam's courses (examid; courseId chosen), and the lives (isFromLivePage) or
 * videos of the chosen course that the user watched.
 */
public class LiveOrVideoCountActivity extends BaseActivity {

    /**
     * COURSES and WATCHED are the request codes that onJsonResponse uses to tell the two replies
     * apart.
     */
    private static final int COURSES = 1;
    private static final int WATCHED = 2;
    private String courseId;
    private boolean isLive;
    private CourseChooseAdapter courseAdapter;
    private LiveVideoAdapter watchedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_or_video_count);
        courseId = getIntent().getStringExtra("courseId");
        // isLive picks both the title text and the "live"/"video" type that loadWatched sends.
        isLive = getIntent().getBooleanExtra("isFromLivePage", false);
        ((TextView) findViewById(R.id.title_tv)).setText(isLive ? "直播时长" : "录播时长");
        courseAdapter = new CourseChooseAdapter(this);
        GridView courses = findViewById(R.id.course_gv);
        courses.setAdapter(courseAdapter);
        courses.setOnItemClickListener((parent, view, position, id) -> {
            // The highlight is updated before the request, so the grid shows the new choice before
            // the records arrive.
            courseAdapter.setSelectedIndex(position);
            courseAdapter.notifyDataSetChanged();
            courseId = courseAdapter.getCourseAt(position).getId();
            loadWatched();
        });
        watchedAdapter = new LiveVideoAdapter(this);
        ((ListView) findViewById(R.id.watched_lv)).setAdapter(watchedAdapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", getIntent().getStringExtra("examid"));
        params.put("market", App.channel);
        requestApiWithCode(App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, COURSES);
        // Sent without waiting for the course list, using the courseId taken from the intent.
        loadWatched();
    }

    private void loadWatched() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", isLive ? "live" : "video");
        requestApiWithCode(App.baseUrl + "/study/getLiveOrVodList", "【学习】获取观看记录", params, WATCHED);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int code) {
        // Any code other than COURSES is handled as the records reply.
        if (code == COURSES) {
            List<FanliCategory.ExamListBean.CourseListBean> courses = new Gson().fromJson(jsonObject.optString("courseList"),
                    new TypeToken<List<FanliCategory.ExamListBean.CourseListBean>>() {}.getType());
            // The loop does not break, so if ids repeat the last match is selected; if none
            // matches, the selection is left unchanged.
            for (int i = 0; i < courses.size(); i++) {
                if (courses.get(i).getId().equals(courseId)) {
                    courseAdapter.setSelectedIndex(i);
                }
            }
            courseAdapter.setCourses(courses);
            courseAdapter.notifyDataSetChanged();
        } else {
            // The list is cleared before adding, so each reply replaces the shown records instead
            // of appending to them.
            watchedAdapter.clearItems();
            watchedAdapter.addItems(new Gson().fromJson(jsonObject.toString(), LiveOrVodListData.class).getList());
        }
    }
}
