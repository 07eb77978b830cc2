package com.wellera.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.TestPaperNew;
import com.wellera.question.QuestionAct;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Opens the practice of a question-bank module (type and title as in CourseNavigator) for one
 * course, optionally narrowed to a unit, a knowledge point or a level: the paper in QuestionAct.
 */
public class ChapterPracticeLauncher {

    private final BaseActivity activity;
    private final int type;
    private final String typeTitle;
    private final String courseId;
    private String knowPointId = "";
    private String unitId = "";
    private String level = "";
    private String trainingTag = "";
    private String fromClass = "";
    private String subjectId = "";
    private String paperId = "";

    public ChapterPracticeLauncher(BaseActivity activity, int type, String typeTitle, String courseId) {
        this.activity = activity;
        this.type = type;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
    }

    public ChapterPracticeLauncher(BaseActivity activity, int type, String typeTitle, String courseId, String knowPointId) {
        this(activity, type, typeTitle, courseId);
        this.knowPointId = knowPointId;
    }

    public void setFromClass(String fromClass) {
        this.fromClass = fromClass;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTrainingTag(String trainingTag) {
        this.trainingTag = trainingTag;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public ChapterPracticeLauncher setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    /**
     * Starts the practice at the given level ("-5" is the targeted practice of type 30).
     */
    public void launch(String level) {
        this.level = level;
        open();
    }

    /**
     * Starts the practice of one unit.
     */
    public void start(String unitId) {
        this.unitId = unitId;
        open();
    }

    /**
     * Starts the practice of the unit set before.
     */
    public void start() {
        open();
    }

    /**
     * Resumes the practice with the paper of an earlier record.
     */
    public void startWithPaper(String paperId) {
        this.paperId = paperId;
        open();
    }

    /**
     * Asks /dayExam/getDayExamPaper for the paper (type, unit, knowledge point, level; an earlier
     * paper by its id) and opens it in QuestionAct. A paper without questions opens nothing;
     * 20004 asks to log in.
     */
    private void open() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(activity).getUid());
        params.put("sessionid", App.getAccount(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("paperid", paperId);
        params.put("type", String.valueOf(type));
        params.put("kpid", knowPointId);
        params.put("level", level);
        params.put("market", App.channel);
        activity.showLoadingDefault(false);
        HttpUtils.request(activity, activity.logTag, App.baseUrl + "/dayExam/getDayExamPaper", "【考点练习】获取试卷",
                params, response -> onPaper(response), error -> {
                    activity.hideLoading();
                    BaseActivity.showNetworkErrorToast(activity);
                });
    }

    private void onPaper(String response) {
        activity.hideLoading();
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            activity.showErrorDialogById(R.string.unknown_json);
            return;
        }
        int errcode = json.optInt("errcode");
        if (errcode == 20004) {
            TryLoginDialog.showTryLoginDialog(activity);
            return;
        } else if (errcode != 0) {
            activity.showErrorDialog(json.optString("errmsg"));
            return;
        }
        TestPaperNew paper = TestPaperNew.parse(json);
        App.getInstance().currentTestPaper = paper;
        if (paper == null || paper.getQuestionList().isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, QuestionAct.class);
        intent.putExtra("isAnalysisMode", "1".equals(paper.getState()) ? "1" : "0");
        intent.putExtra("learnType", String.valueOf(type));
        intent.putExtra("typetitle", typeTitle);
        intent.putExtra("unitid", unitId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("trainingTag", trainingTag);
        intent.putExtra("subjectId", subjectId);
        if (!TextUtils.isEmpty(fromClass)) {
            intent.putExtra("fromClass", fromClass);
        }
        activity.startActivity(intent);
    }
}
