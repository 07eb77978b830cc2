/*
 * Sends two requests at creation and fills the screen as each one answers. One request loads the
 * course's practice modules into the list; the other loads study-record totals for the header.
 * onJsonResponse tells the replies apart by request code, stores the parsed values in fields, then
 * posts the same code to handler so handleOtherMessage can write them to the views. Each reply
 * updates only its own views, so their order doesn't matter.
 */
package com.wellera.activities;

import app.adapter.ExerciseListAdapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.DoExercise;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.CourseNavigator;
import com.wellera.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists a course's practice modules and shows its total question count and accuracy. Each module
 * opens through CourseNavigator.
 */
public class DoExerciseActivity extends BaseActivity {
    private TextView titleTv;
    private TextView questionNumTv;
    private TextView correctRateTv;
    private MyListView listView;
    private ExerciseListAdapter adapter;
    private String totalQuestionNum;
    private String totalAccuracy;
    private List<DoExercise> exercises;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_exercise);
        bindViews();
    }

    private void bindViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        questionNumTv = (TextView) findViewById(R.id.questionNum_tv);
        correctRateTv = (TextView) findViewById(R.id.CorrectRate_tv);
        listView = (MyListView) findViewById(R.id.listview);
        // The adapter starts empty and gets data only in bindExerciseList.
        adapter = new ExerciseListAdapter(context);
        listView.setAdapter(adapter);
        titleTv.setText(getIntent().getStringExtra("courseName"));
        loadData();
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> recordParams = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseId", getIntent().getStringExtra("courseId"));
        requestApiWithCode(
                App.baseUrl + "/study/getBrushProblemModule",
                "【考试与课程】获取班型_刷题模块",
                params,
                6317568);

        recordParams.put("sessionid", App.getAccount(context).getSessionid());
        recordParams.put("uid", App.getAccount(context).getUid());
        // This endpoint takes lowercase courseid and categoryid keys, unlike courseId above. It
        // also takes fixed type, day and from values and the template id of App's homeCourses.
        recordParams.put("courseid", getIntent().getStringExtra("courseId"));
        recordParams.put("categoryid", getIntent().getStringExtra("categoryId"));
        recordParams.put("type", "2");
        recordParams.put("day", "30");
        recordParams.put("from", "androidapp");
        recordParams.put("templateId", String.valueOf(App.getInstance().homeCourses.getTemplateId()));
        requestApiWithCode(
                App.baseUrl + "/study/getStudyRecord",
                "【新官网学习中心】获取学习记录",
                recordParams,
                6317574);

    }

    @Override
    protected void onJsonResponse(JSONObject json, int code) {
        super.onJsonResponse(json, code);
        switch (code) {
            case 6317568:
                try {
                    if (json.optInt("errcode") == 0) {
                        // Each moduleLists entry is mapped to a DoExercise by Gson. A missing
                        // array throws inside the try and leaves exercises empty; a non-zero
                        // errcode leaves it unchanged.
                        JSONArray array = json.optJSONArray("moduleLists");
                        exercises = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            exercises.add(new Gson().fromJson(
                                    array.optJSONObject(i).toString(), DoExercise.class));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is posted even after an error or a non-zero errcode, so
                // handleOtherMessage must cope with empty data.
                handler.sendEmptyMessage(6317568);
                break;
            case 6317574:
                try {
                    if (json.optInt("errcode") == 0) {
                        // optString returns "" when a key is missing.
                        totalQuestionNum = json.optString("totalShuatiNum");
                        totalAccuracy = json.optString("totalAccuracy");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(6317574);
                break;
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 6317568:
                bindExerciseList();
                break;
            case 6317574:
                // Both fields stay null if the record reply had a non-zero errcode, and TextView
                // shows empty text for null.
                questionNumTv.setText(totalQuestionNum);
                correctRateTv.setText(totalAccuracy);
                break;

        }
    }

    private void bindExerciseList() {
        // With no modules, no data is set and no click listener is attached.
        if (exercises == null || exercises.size() <= 0) {
            return;
        }
        adapter.setData(exercises);
        // The listener reads positions from exercises, the same list handed to the adapter, so
        // list positions map directly to modules.
        listView.setOnItemClickListener((parent, view, position, id) -> onExerciseClick(parent, view, position, id));

    }

    private void onExerciseClick(AdapterView parent, View view, int position, long id) {
        new CourseNavigator(exercises.get(position).getId(), exercises.get(position).getModule(), this).openTarget();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
