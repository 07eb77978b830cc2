/*
 * Turns a numeric module type, plus optional course context, into navigation from the given
 * activity. openTarget() maps the type to a screen and starts it with extras, shows an
 * unsupported-page toast, or hands off to ChapterPracticeLauncher or to an asynchronous privilege
 * request. The course id comes from resolveCourseId(), which prefers an id set through
 * setCourseId() and falls back to App's current course, and most course screens open only when it
 * is non-null. openTarget() reads the fields when it is called, so setCourseId, setFromClass,
 * setCategoryId and setCourseList must run before it. For types 6 and 293 the reply reaches
 * handlePrivilegeResponse(), which opens SelectUnitActivity when the server allows it.
 */
package com.wellera.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.ClosedPassVolumeActivity;
import com.wellera.activities.ExaminationPointExercisesActivity;
import com.wellera.activities.HighFrequencyQuestionBankActivity;
import com.wellera.activities.HotPaperActivity;
import com.wellera.activities.LiveLearningActivity;
import com.wellera.activities.MyNotesActivity;
import com.wellera.activities.QuestionBankCourseActivity;
import com.wellera.activities.SelectUnitActivity;
import com.wellera.activities.SignInActivity;
import com.wellera.activities.TopicOfThePastYearsActivity;
import com.wellera.activities.VideoLearningActivity;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.view.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one navigation request and is bound to the activity that is used both to
 * start screens and to show toasts.
 */
public class CourseNavigator {

    /**
     * Selects the branch in openTarget() and resolveTypeTitle(), and is also sent as the type
     * extra and as moduleId in the privilege request.
     */
    private int type;
    private BaseActivity activity;
    /**
     * An empty string passed to a constructor is replaced by resolveTypeTitle(), while null is
     * kept as is because "".equals(null) is false.
     */
    private String typeTitle;
    private List<HomeSelectCourse.CourseListBean> courseList;
    private String categoryId;
    private int position;
    private String courseTitle;
    private String courseSubtitle;
    /**
     * openTarget() calls isEmpty() on this value, so it must not be set to null through
     * setFromClass.
     */
    private String fromClass = "";
    /**
     * Empty means no explicit course, which makes resolveCourseId() fall back to the current
     * course.
     */
    private String courseId = "";

    public CourseNavigator(int type, String typeTitle, BaseActivity activity) {
        this.type = type;
        this.typeTitle = typeTitle;
        this.activity = activity;
        // Only an empty title triggers the lookup: type 17 with "" gets the title listed under
        // case 17, while a type with no case there keeps "".
        if ("".equals(typeTitle)) {
            resolveTypeTitle();
        }
    }

    public CourseNavigator(int type, String typeTitle, String courseTitle, String courseSubtitle, BaseActivity activity) {
        this.type = type;
        this.typeTitle = typeTitle;
        this.courseTitle = courseTitle;
        this.courseSubtitle = courseSubtitle;
        this.activity = activity;
        if ("".equals(typeTitle)) {
            resolveTypeTitle();
        }
    }

    /**
     * The categoryId set here is put into the video, question-bank, live and sign-in extras.
     */
    public void setCourseList(List<HomeSelectCourse.CourseListBean> courseList, String categoryId, int position) {
        this.courseList = courseList;
        this.categoryId = categoryId;
        this.position = position;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setFromClass(String fromClass) {
        this.fromClass = fromClass;
    }

    /**
     * Types without a case here, such as 6, 20 or 294, leave typeTitle empty.
     */
    private void resolveTypeTitle() {
        switch (type) {
            case 30:
                typeTitle = "针对性练习";
                break;
            case 31:
                typeTitle = "智能刷题";
                break;
            case 17:
                typeTitle = "考点练习";
                break;
            case 333:
                typeTitle = "智能组卷";
                break;
            case 5:
                typeTitle = "模拟测试";
                break;
            case 7:
                typeTitle = "错题回顾";
                break;
            case 13:
                typeTitle = "笔记试题";
                break;
            case 133:
                typeTitle = "每日一练";
                break;
            case 11:
                typeTitle = "历年真题";
                break;
            case 12:
                typeTitle = "收藏练习";
                break;
            case 4353:
                typeTitle = "视频课程";
                break;
            case 4356:
                typeTitle = "限时秒杀";
                break;
            case 4355:
                typeTitle = "题库课程";
                break;
            case 4354:
                typeTitle = "直播课程";
                break;
            case 4361:
                typeTitle = "会员中心";
                break;
            case 4358:
                typeTitle = "每日打卡";
                break;
            case 4359:
                typeTitle = "免费领";
                break;
            case 4360:
                typeTitle = "报考指南";
                break;
            case 4357:
                typeTitle = "限时拼团";
                break;
        }
    }

    /**
     * Each branch does one of three things: it fills target and extras, it shows a toast saying
     * the page is unsupported, or it starts its own flow (types 6/293, 30 and 133) and leaves
     * target null. A course-dependent screen is skipped without notice when resolveCourseId()
     * returns null.
     */
    public void openTarget() {
        Class<?> target = null;
        // The intent is built up front so each branch can add extras, and its class is set only at
        // the end, when a target was chosen.
        Intent intent = new Intent();
        switch (type) {
            case 5:
            case 11:
                // Only null blocks navigation here. resolveCourseId() never returns an empty id.
                if (resolveCourseId() != null) {
                    target = TopicOfThePastYearsActivity.class;
                    intent.putExtra("courseId", resolveCourseId());
                    intent.putExtra("type", type);
                    intent.putExtra("typeTitle", typeTitle);
                    // fromClass is forwarded only when non-empty, so the target receives no extra
                    // at all rather than an empty one.
                    if (!fromClass.isEmpty()) {
                        intent.putExtra("fromClass", fromClass);
                    }
                }
                break;
            case 6:
            case 293:
                // This runs asynchronously. The screen opens later from handlePrivilegeResponse(),
                // so target stays null here. The request sends the resolved course id.
                checkExamPrivilege();
                break;
            case 7:
                // Case 7 opens with no course check and no extras, while case 12 opens the same
                // screen with isWrong set to false.
                target = WrongTopicsAndCollectionActivity.class;
                break;
            case 17:
            case 31:
                if (resolveCourseId() != null) {
                    target = ExaminationPointExercisesActivity.class;
                    intent.putExtra("courseId", resolveCourseId());
                    intent.putExtra("type", type);
                    intent.putExtra("typeTitle", typeTitle);
                    if (!fromClass.isEmpty()) {
                        intent.putExtra("fromClass", fromClass);
                    }
                }
                break;
            case 12:
                intent.putExtra("isWrong", false);
                target = WrongTopicsAndCollectionActivity.class;
                break;
            case 13:
                if (resolveCourseId() != null) {
                    target = MyNotesActivity.class;
                    intent.putExtra("courseId", resolveCourseId());
                }
                break;
            case 20:
            case 21:
                if (resolveCourseId() != null) {
                    target = HighFrequencyQuestionBankActivity.class;
                    intent.putExtra("courseId", resolveCourseId());
                    intent.putExtra("type", type);
                    intent.putExtra("typeTitle", typeTitle);
                }
                break;
            case 30:
                if (resolveCourseId() != null) {
                    // Type 30 calls launch with a fixed argument, while type 133 below calls
                    // start(); neither sets target, so the launcher opens its own screen.
                    ChapterPracticeLauncher launcher = new ChapterPracticeLauncher(activity, type, typeTitle, resolveCourseId());
                    launcher.launch("-5");
                }
                break;
            case 4353:
                // This overwrites typeTitle with the value resolveTypeTitle gives for this type,
                // so a title passed to the constructor is replaced.
                typeTitle = "视频课程";
                if (resolveCourseId() != null) {
                    target = VideoLearningActivity.class;
                    Bundle bundle = new Bundle();
                    // The bundle carries the current course object rather than the resolved id, so
                    // this screen reads App's current course even when courseId was set
                    // explicitly.
                    bundle.putSerializable("course", App.getInstance().currentCourse);
                    bundle.putString("categoryId", categoryId);
                    intent.putExtra("myCourseBundle", bundle);
                }
                break;
            case 4355:
                typeTitle = "题库课程";
                // courseName needs a current course as well, so with only an explicit courseId and
                // no current course nothing opens and no toast appears.
                if (resolveCourseId() != null && App.getInstance().currentCourse != null) {
                    target = QuestionBankCourseActivity.class;
                    intent.putExtra("courseId", resolveCourseId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("courseName", App.getInstance().currentCourse.getTitle());
                }
                break;
            case 4361:
                typeTitle = "会员中心";
                ToastUtils.makeText(activity, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                break;
            case 4354:
                typeTitle = "直播课程";
                if (resolveCourseId() != null) {
                    target = LiveLearningActivity.class;
                    intent.putExtra("courseId", resolveCourseId());
                    intent.putExtra("categoryId", categoryId);
                }
                break;
            case 4360:
                typeTitle = "报考指南";
                ToastUtils.makeText(activity, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                break;
            case 4358:
                typeTitle = "每日打卡";
                if (resolveCourseId() != null) {
                    target = SignInActivity.class;
                    intent.putExtra("courseId", resolveCourseId());
                    intent.putExtra("categoryId", categoryId);
                }
                break;
            // Unlike the neighbouring toast branches, this one leaves typeTitle unchanged.
            case 4356:
                ToastUtils.makeText(activity, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                break;
            case 4357:
                typeTitle = "限时拼团";
                ToastUtils.makeText(activity, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                break;
            case 154:
                ToastUtils.makeText(activity, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                break;
            case 333:
                ToastUtils.makeText(activity, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                break;
            case 133:
                if (resolveCourseId() != null) {
                    new ChapterPracticeLauncher(activity, type, typeTitle, resolveCourseId()).start();
                }
                break;
            case 294:
                // This branch opens HotPaperActivity without checking the course id, so the
                // courseId extra is null when no course resolves.
                target = HotPaperActivity.class;
                intent.putExtra("courseId", resolveCourseId());
                intent.putExtra("typeTitle", typeTitle);
                break;
            case 156:
                if (resolveCourseId() != null) {
                    target = ClosedPassVolumeActivity.class;
                    intent.putExtra("courseId", resolveCourseId());
                    intent.putExtra("type", type);
                    intent.putExtra("typeTitle", typeTitle);
                }
                break;
            default:
                ToastUtils.makeText(activity, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                break;
        }
        // Only branches that set target reach startActivity; the toast, launcher and asynchronous
        // branches end here with nothing more to do.
        if (target != null) {
            intent.setClass(activity, target);
            activity.startActivity(intent);
        }
    }

    /**
     * An explicit non-empty courseId wins; otherwise the current course's id is used. With no
     * current course an empty or null stored value comes back as null.
     */
    public String resolveCourseId() {
        // Example: courseId "" with a current course whose id is "88" returns "88"; courseId "12"
        // returns "12" whatever the current course is.
        if (TextUtils.isEmpty(courseId) && App.getInstance().currentCourse != null) {
            return App.getInstance().currentCourse.getId();
        }
        return TextUtils.isEmpty(courseId) ? null : courseId;
    }

    /**
     * Sends the account's uid and session, the type as moduleId and the course id (an empty string
     * when none resolves) to the yaTiIsOpen endpoint, and HttpUtils routes the reply to the two
     * callbacks below.
     */
    private void checkExamPrivilege() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount((Context) activity).getUid());
        params.put("sessionid", App.getAccount((Context) activity).getSessionid());
        params.put("courseId", resolveCourseId() != null ? resolveCourseId() : "");
        params.put("moduleId", "" + type);
        params.put("market", App.channel);
        params.put("from", "www");
        HttpUtils.sendRequest(activity, activity.getPackageName(),
                App.baseUrl + "/index/yaTiIsOpen",
                "【考试与课程】判断用户考前压题权限",
                params,
                response -> handlePrivilegeResponse(response),
                error -> onPrivilegeError(error));
    }

    /**
     * SelectUnitActivity opens only when errcode is 0 and a state field exists; a reply with no
     * errcode also counts as 0, since optInt returns 0 for a missing key.
     */
    private void handlePrivilegeResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errcode") == 0) {
                String endTimeId = "";
                // examtime and changekaoqitimes are optional and are passed on as empty strings
                // when absent.
                if (json.has("examtime")) {
                    endTimeId = json.optString("examtime");
                }
                String changeTime = "";
                if (json.has("changekaoqitimes")) {
                    changeTime = json.optString("changekaoqitimes");
                }
                // A successful reply without state is reported with a long toast instead of
                // opening the screen.
                if (!json.has("state")) {
                    ToastUtils.makeText(activity, "考前押题暂未开放", Toast.LENGTH_LONG).show();
                    return;
                }
                String state = json.optString("state");
                activity.startActivity(
                        new Intent(activity, SelectUnitActivity.class)
                                .putExtra("EndTimeId", endTimeId)
                                .putExtra("state", state)
                                .putExtra("type", type)
                                .putExtra("changekaoqitimes", changeTime));

            } else {
                // A non-zero errcode is only logged with its errmsg, and the user sees nothing.
                LogUtils.logMessage("VolleyHttpUtil", json.optString("errmsg"));
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is printed and dropped, so no screen opens.
            e.printStackTrace();
        }
    }

    /**
     * Any network failure shows the shared network error toast, and the error details are not
     * used.
     */
    private void onPrivilegeError(VolleyError error) {
        BaseActivity.showNetworkErrorToast(activity);
    }
}
