/*
 * Fetches the exam's courses through HttpUtils, shows their titles in a single-choice list, and
 * checks the row whose id matches the course passed in. Both network callbacks hide the loading
 * indicator first. An errcode other than 0 shows the server's errmsg, and a network failure shows
 * a toast. The list stays empty until a successful response calls showCourses.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.utils.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the courses of an exam (extra "examId") with the current one (extra "courseListBean")
 * checked; a tap returns the chosen course as "courseListBean" with RESULT_OK.
 */
public class ChooseStudySubjectActivity extends BaseActivity {

    private ListView listView;
    /**
     * Parallel to the adapter's titles: row i shows courses.get(i), which is the object the click
     * handler returns.
     */
    private final List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_study_subject);
        listView = findViewById(R.id.subject_lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The chosen bean goes into the intent as an extra, the same way the incoming one is
            // read with getSerializableExtra.
            setResult(RESULT_OK, new Intent().putExtra("courseListBean", courses.get(position)));
            finish();
        });
        loadCourses(getIntent().getStringExtra("examId"));
    }

    private void loadCourses(String examId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channel);
        // Shown here and hidden at the start of both callbacks, so it goes away after success, a
        // server error or a network failure.
        showLoadingDefault(true);
        HttpUtils.request(context, logTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params,
                response -> {
                    hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // errcode 0 means success; a missing errcode also reads as 0 through
                        // optInt.
                        if (jsonObject.optInt("errcode") == 0) {
                            HomeSelectCourse homeSelectCourse = new Gson().fromJson(response, HomeSelectCourse.class);
                            if (homeSelectCourse.getCourseList() != null) {
                                // A null courseList leaves the list empty, and showCourses still
                                // runs.
                                courses.addAll(homeSelectCourse.getCourseList());
                            }
                            showCourses();
                        } else {
                            showErrorDialog(jsonObject.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideLoading();
                    showNetworkErrorToast(context);
                });
    }

    private void showCourses() {
        // Null when the caller sent no current course; then no row is checked.
        HomeSelectCourse.CourseListBean current = (HomeSelectCourse.CourseListBean) getIntent().getSerializableExtra("courseListBean");
        List<String> titles = new ArrayList<>();
        for (HomeSelectCourse.CourseListBean course : courses) {
            titles.add(course.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        for (int i = 0; i < courses.size(); i++) {
            // Ids are compared with equals, with a null check on the current course only. In
            // single-choice mode each setItemChecked clears the previous row, so if several
            // courses match, the last one stays checked.
            if (current != null && current.getId() != null && current.getId().equals(courses.get(i).getId())) {
                listView.setItemChecked(i, true);
            }
        }
    }
}
