package com.wellera.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.wellera.activities.BaseActivity;
import com.wellera.activities.ExaminationPointExercisesActivity;

/**
 * Opens the practice screen of a question-bank module (type and title as in CourseNavigator)
 * for one course, optionally narrowed to a unit, a knowledge point or a level.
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

    private void open() {
        Intent intent = new Intent(activity, ExaminationPointExercisesActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("type", type);
        intent.putExtra("typeTitle", typeTitle);
        intent.putExtra("unitId", unitId);
        intent.putExtra("knowPointId", knowPointId);
        intent.putExtra("level", level);
        intent.putExtra("trainingTag", trainingTag);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("paperId", paperId);
        if (!TextUtils.isEmpty(fromClass)) {
            intent.putExtra("fromClass", fromClass);
        }
        activity.startActivity(intent);
    }
}
