/*
 * Asks the server whether the signed-in account may study a course, then acts on the returned
 * access state: it opens the requested screen, or it shows a dialog whose confirm button leads to
 * buying, signing, paying the balance, restudying or unfreezing. A caller constructs the helper,
 * sets optional fields through the setters, then calls checkPermission. onPermissionResponse
 * stores the state and runs handleAccessState. For a paid state, handleCourseAccess hands off to
 * LiveEntryHelper, opens targetClass (fetching the live document list first for the PDF screen) or
 * routes by moduleId. recordId, studyMark and classType are stored after handleAccessState
 * returns, so code it reaches directly sees values from an earlier response, while dialog buttons
 * clicked later see the new ones.
 */
package com.wellera.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.ConfirmationOrdersActivity;
import com.wellera.activities.MyNotesActivity;
import com.wellera.activities.MyOrderActivity;
import com.wellera.activities.MyVIPCourseActivity;
import com.wellera.activities.SelectUnitActivity;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.activities.SubmitRestudyInfoActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.bean.DownDialogData;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.DialogBuilder;
import com.wellera.view.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程入口处理辅助类
 */
public class CourseEntryHelper {

    // ========== 基础参数 ==========
    private Context context;
    /**
     * Holds the constructor argument, except that "1" is replaced by the home course's category
     * when home courses are loaded.
     */
    private String categoryId;
    private String courseId;
    private String courseName;
    private String moduleId;
    private String unitId;
    /**
     * When null, paid access is routed by moduleId in startModuleActivity; when it is
     * LiveDownPDFActivity, the live document list is fetched before it opens.
     */
    private Class targetClass;
    /**
     * With mode 1, an empty state and states "1", "2", "4", "5" and unknown states go to
     * CourseStatusLauncher instead of a dialog or toast; states "0", "3" and "13" always show
     * their dialog.
     */
    private int mode;

    // ========== 课程访问权限相关 ==========
    private String accessState = "";
    /**
     * Taken from "id" in the permission response and sent as the "id" extra to
     * SubmitRestudyInfoActivity.
     */
    private String recordId;
    /**
     * Taken from "CXMark"; in the expired-course dialog, "1" opens the restudy form, any other
     * non-empty value requests a fast relearn.
     */
    private String studyMark;
    /**
     * Taken from "banxing"; handleCourseAccess compares it with purchasedClassType only when both
     * are non-empty.
     */
    private String classType;

    // ========== 购买信息 ==========
    private String purchasedClassType;

    // ========== 订单流程参数 ==========
    private Map<String, String> orderStringExtras;
    /**
     * Copied into the ConfirmationOrdersActivity intent, together with the string and Serializable
     * maps, only when useOrderFlow is true and the dialog code is "0" or "3".
     */
    private Map<String, Integer> orderIntExtras;
    private Map<String, Serializable> orderSerializableExtras;

    // ========== StartActivity 相关 ==========
    private Map<String, String> intentStringExtras;
    /**
     * Copied into the targetClass intent after intentStringExtras, so an int entry whose key
     * matches a string entry replaces it.
     */
    private Map<String, Integer> intentIntExtras;

    // ========== 直播相关 ==========
    private boolean liveMode = false;
    /**
     * Used by LiveEntryHelper in live mode and as the channelNumber parameter of the live document
     * list request.
     */
    private String channelNumber;
    private String liveId;
    private String liveName;
    private String shortTitle;
    private String docTitle;
    private BaseActivity activity;
    /**
     * Set only in the constructor, so a helper built for LiveDownPDFActivity always fetches the
     * document list before launching.
     */
    private boolean isLivePdf;

    // ========== 弹窗相关 ==========
    private DialogBuilder confirmDialog;
    /**
     * Throttles the "abnormal situation" toast to at most one per 2000 ms.
     */
    private long lastToastTime = 0;
    /**
     * When true, the purchase codes "0" and "3" open ConfirmationOrdersActivity with the order
     * maps instead of VIPCoursesActivity.
     */
    private boolean useOrderFlow = false;

    // ---------- 构造方法 ----------
    public CourseEntryHelper(Context context, String categoryId, String courseId,
                             String courseName, Class targetClass) {
        // categoryId must not be null, because equals is called on it directly.
        if (categoryId.equals("1") && App.getInstance().homeCourses != null) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        // The class is matched by its fully qualified name as a string, so moving or renaming that
        // activity stops the match.
        if (targetClass != null && targetClass.getName().equals("com.wellera.activities.LiveDownPDFActivity")) {
            isLivePdf = true;
        }
        // The fields are assigned after the adjustments above, so the replaced categoryId is the
        // one stored and sent.
        this.context = context;
        this.categoryId = categoryId;
        this.courseId = courseId;
        this.courseName = courseName;
        this.targetClass = targetClass;
    }

    // ========== 配置方法 ==========

    public void setMode(int mode) {
        // Only the value 1 is checked; any other value takes the dialog and toast branches in
        // handleAccessState.
        this.mode = mode;
    }

    /**
     * Lets a non-live caller supply the channel for the live document list request.
     */
    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    /**
     * Turns on liveMode, so paid access always goes to LiveEntryHelper, bypassing targetClass and
     * the class-type check.
     */
    public void setLiveInfo(BaseActivity activity, String channelNumber, String liveId,
                            String liveName, String shortTitle, String docTitle) {
        this.liveMode = true;
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.liveId = liveId;
        this.liveName = liveName;
        this.shortTitle = shortTitle;
        this.docTitle = docTitle;
    }

    /**
     * Stores the caller's map itself, so entries the caller adds later still reach the intent
     * built by startTargetActivity.
     */
    public void setExtras(Map<String, String> intentStringExtras) {
        this.intentStringExtras = intentStringExtras;
    }

    // ========== 公共入口方法 ==========

    /** 开始课程入口流程 */
    public void checkPermission(String value) {
        // This endpoint takes the key "courseid" in lower case, while the exam and document
        // requests send "courseId".
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("courseid", this.courseId);
        map.put("categoryId", this.categoryId);

        String className = context.getClass().getSimpleName();
        // value travels unchanged to handleAccessState; only "22" changes the outcome, requiring
        // that module in the purchased modules.
        HttpUtils.request(context, className,
                App.baseUrl + "/myStudyCenter/checkUserPower",
                "【新官网学习中心】检查用户权限", map,
                response -> onPermissionResponse(value, response),
                error -> onPermissionNetworkError(error));
    }

    private void onPermissionResponse(String value, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // optInt returns 0 when errcode is missing, so such a response is treated as success.
            int errcode = obj.optInt("errcode");
            if (errcode == 0) {
                // Without "state", nothing is opened and no message is shown, though id, CXMark
                // and banxing are still stored.
                if (obj.has("state")) {
                    accessState = obj.optString("state");
                    // modules comes from optString, so a missing key gives "", which contains no
                    // module and fails the "22" check.
                    handleAccessState(categoryId, courseId, courseName,value,obj.optString("modules"));
                }
                if (obj.has("id")) {
                    recordId = obj.optString("id");
                }
                if (obj.has("CXMark")) {
                    studyMark = obj.optString("CXMark");
                }
                if (obj.has("banxing")) {
                    classType = obj.optString("banxing");
                }
            } else {
                String errmsg = obj.optString("errmsg");
                // Code "-1" matches no case in the confirm handler, so the button only closes the
                // dialog.
                showAccessDialog(errmsg, "-1", "确定", "", "", "");
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; the user sees no feedback.
            e.printStackTrace();
        }
    }

    private void onPermissionNetworkError(VolleyError error) {
        // A transport failure gives only a toast; accessState keeps its previous value.
        ToastUtils.makeText(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /** 检查考试权限 */
    private void checkExamPermission() {
        // Asks whether pre-exam question prediction is open for this course and module;
        // startModuleActivity calls it for module ids "293" and "6".
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("courseId", courseId);
        map.put("moduleId", moduleId);
        map.put("market", App.channel);
        map.put("from", "www");

        String className = context.getClass().getSimpleName();
        HttpUtils.request(context, className,
                App.baseUrl + "/index/yaTiIsOpen", "【考试与课程】判断用户考前压题权限", map,
                response -> onExamPermissionResponse(response),
                error -> onExamNetworkError(error));
    }

    private void onExamPermissionResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            // Defaults to "" so SelectUnitActivity always receives the extra even when examtime is
            // absent.
            String EndTimeId = "";
            if (errcode == 0) {
                if (object.has("examtime")) {
                    EndTimeId = object.optString("examtime");
                }
                String changekaoqitimes = "";
                if (object.has("changekaoqitimes")) {
                    changekaoqitimes = object.optString("changekaoqitimes");
                }
                if (object.has("state")) {
                    String state = object.optString("state");
                    // moduleId here is "293" or "6", so parseInt succeeds and SelectUnitActivity
                    // receives it as an int "type".
                    context.startActivity(new Intent(context, SelectUnitActivity.class)
                            .putExtra("EndTimeId", EndTimeId).putExtra("state", state)
                            .putExtra("type", Integer.parseInt(moduleId))
                            .putExtra("changekaoqitimes", changekaoqitimes));
                } else {
                    // A success response without "state" means the feature is not open yet.
                    ToastUtils.makeText(context, "考前押题暂未开放", Toast.LENGTH_LONG).show();
                }
            } else {
                showAccessDialog(errmsg, "-1", "确定", "", "", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onExamNetworkError(VolleyError error) {
        ToastUtils.makeText(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /** 快速重学 */
    private void requestFasterRelearn() {
        // Asks the server to reset an expired course for fast relearning; the expired-course
        // dialog triggers it.
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("courseid", this.courseId);

        String className = context.getClass().getSimpleName();
        HttpUtils.request(context, className,
                App.baseUrl + "/myStudyCenter/fasterRelearn", "【我的课程】快速重学课程", map,
                response -> onRelearnResponse(response),
                error -> onRelearnNetworkError(error));
    }

    private void onRelearnResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            // The server message is shown whether the call succeeded or failed, so the user always
            // sees the result.
            showAccessDialog(errmsg, "-1", "确定", "", "", "");
            if (errcode == 0) {
                // On success the permission check runs again so the new state routes the user;
                // null means the "22" module rule does not apply.
                checkPermission(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRelearnNetworkError(VolleyError error) {
        ToastUtils.makeText(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /** 获取直播课件列表 */
    private void fetchLiveDocuments(String channelNumber, String courseId) {
        // Lists the course documents of a live channel; handleCourseAccess calls it only for the
        // LiveDownPDFActivity target.
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("market", App.channel);
        map.put("channelNumber", channelNumber);
        map.put("courseId", courseId);

        String className = context.getClass().getSimpleName();
        HttpUtils.request(context, className,
                App.baseUrl + "/live/getlivedocumentList", "获取直播课件列表", map,
                response -> onLiveDocumentsResponse(response),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void onLiveDocumentsResponse(String response) {
        try {
            // Only the list size decides the next step; startTargetActivity builds its intent from
            // the stored extras maps, not from this list.
            List<DownDialogData> downDialogData = new ArrayList<>();
            JSONObject obj = new JSONObject(response);
            // A response without errcode leads to no action and no message.
            if (obj.has("errcode")) {
                // getInt throws JSONException for a non-numeric value, which the catch below
                // prints.
                int errcode = obj.getInt("errcode");
                if (errcode == 0) {
                    if (obj.has("list")) {
                        JSONArray array = obj.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                // An entry counts only if it has both fileUrl and title; id is
                                // optional and becomes "". For example, two entries, one without
                                // fileUrl, give a size of 1 and the target opens.
                                if (object.has("fileUrl") && object.has("title")) {
                                    if (object.has("id")) {
                                        downDialogData.add(new DownDialogData(
                                                object.optString("title"),
                                                object.optString("fileUrl"),
                                                object.optString("id")));
                                    } else {
                                        downDialogData.add(new DownDialogData(
                                                object.optString("title"),
                                                object.optString("fileUrl"), ""));
                                    }
                                }
                            }
                        }
                    }
                    if (downDialogData.size() > 0) {
                        startTargetActivity();
                    } else {
                        // No usable document shows a "no download data" dialog with code "-1", so
                        // confirm only closes it.
                        showAccessDialog("暂无下载数据！", "-1", "确定", "", "", "");
                    }
                } else {
                    String errmsg = obj.optString("errmsg");
                    ToastUtils.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ========== 核心逻辑方法 ==========

    /**
     * 根据访问状态处理相应逻辑
     */
    private void handleAccessState(String categoryId, String courseId, String courseName,String value,String modules) {
        // An empty state is handled like an unknown one: CourseStatusLauncher in mode 1, otherwise
        // a throttled toast.
        if (accessState == null || accessState.isEmpty()) {
            if (mode == 1) {
                new CourseStatusLauncher((BaseActivity) context, courseId).launch();
            } else {
                // Example: a toast at t=0 ms shows, a second at t=1500 is dropped, a third at
                // t=2100 shows and resets the timer.
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    ToastUtils.makeText(context, "异常情况，详情请咨询您的私人学习顾问",
                            Toast.LENGTH_LONG).show();
                    lastToastTime = System.currentTimeMillis();
                }
            }
            return;
        }

        // State "0" means not purchased, "1" agreement unsigned, "13" deposit period over, "2"
        // accessible, "3" invalid, "4" expired and "5" frozen; each dialog passes the same code so
        // its confirm button knows where to go.
        switch (accessState) {
            case "0":
                showAccessDialog("你还未购买此课程哦~", "0", "去购买", categoryId, courseId, courseName);
                break;
            case "1":
                if (mode == 1) {
                    new CourseStatusLauncher((BaseActivity) context, courseId).launch();
                } else {
                    showAccessDialog("您还未签署相关协议，请签署后再来学习~", "1", "立即签署",
                            categoryId, courseId, courseName);
                }
                break;
            case "13":
                showAccessDialog("定金单学习时间已结束\n请支付尾款后继续学习", "13", "支付尾款",
                        categoryId, courseId, courseName);
                break;
            case "2":
                if (mode == 1) {
                    new CourseStatusLauncher((BaseActivity) context, courseId).launch();
                } else {
                    // For value "22", modules must contain "22": with "5,22,30" the course opens;
                    // with "5,30" a dialog with code "0" offers a purchase.
                    if (TextUtils.equals("22", value)) {
                        if (modules.contains(value)) {
                            handleCourseAccess();
                        } else {
                            showAccessDialog("你购买的班型没有此功能~", "0", "去购买",
                                    categoryId, courseId, courseName);
                        }
                    } else {
                        // Any other value, including null from a repeated check, opens the course
                        // without the module test.
                        handleCourseAccess();
                    }
                }
                break;
            case "3":
                showAccessDialog("课程失效，请购买后重新进入~", "3", "去购买",
                        categoryId, courseId, courseName);
                break;
            case "4":
                if (mode == 1) {
                    new CourseStatusLauncher((BaseActivity) context, courseId).launch();
                } else {
                    showAccessDialog("课程已过期，申请重学通过后方可继续学习~", "4", "申请重学",
                            categoryId, courseId, courseName);
                }
                break;
            case "5":
                if (mode == 1) {
                    new CourseStatusLauncher((BaseActivity) context, courseId).launch();
                } else {
                    showAccessDialog("课程已冻结，解除冻结后方可继续学习~", "5", "申请解冻",
                            categoryId, courseId, courseName);
                }
                break;
            default:
                // Unknown states fall back the same way as an empty state, including the 2-second
                // toast throttle.
                if (mode == 1) {
                    new CourseStatusLauncher((BaseActivity) context, courseId).launch();
                } else {
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis();
                        ToastUtils.makeText(context, "异常情况，详情请咨询您的私人学习顾问",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * 当前已付费
     */
    private void handleCourseAccess() {
        // Live mode is checked first, so a helper configured with setLiveInfo never reaches the
        // class-type or module routing.
        if (liveMode) {
            // 直播模式
            LiveEntryHelper liveEntryHelper = new LiveEntryHelper(
                    (BaseActivity) context, this.channelNumber, this.liveId,
                    this.liveName, this.shortTitle);
            // An empty short title falls back to the current course's short title from App.
            if (shortTitle == null || shortTitle.isEmpty()) {
                shortTitle = App.getInstance().currentCourse.getShortTitle();
            }
            // Example: exam title "A", short title "B" and doc title "C" give "A;B;直播回放;B-C". The
            // field itself is replaced, so a second call builds on that result.
            docTitle = App.getInstance().homeCourses.getExamTitle() + ";" + shortTitle + ";直播回放;" + shortTitle + "-" + docTitle;
            liveEntryHelper.setModelTitle(docTitle);
            liveEntryHelper.refresh();
        } else if (purchasedClassType != null && !purchasedClassType.isEmpty()
                && classType != null && !classType.isEmpty()) {
            // 班型匹配检查
            if (purchasedClassType.equals(classType)) {
                // With matching class types, the same routing applies as when no class type is
                // known.
                if (targetClass != null) {
                    boolean isPdf = isLivePdf;
                    if (isPdf) {
                        fetchLiveDocuments(channelNumber, courseId);
                    } else {
                        startTargetActivity();
                    }
                } else {
                    startModuleActivity();
                }
            } else {
                // A mismatched class type blocks entry with a dialog whose code "-1" only closes
                // it.
                showAccessDialog("请选择已购买的班型进行学习~", "-1", "确定", "", "", "");
            }
        } else if (targetClass != null) {
            boolean isPdf = isLivePdf;
            if (isPdf) {
                fetchLiveDocuments(channelNumber, courseId);
            } else {
                startTargetActivity();
            }
        } else {
            startModuleActivity();
        }
    }

    // ========== 弹窗方法 ==========

    private void showAccessDialog(String message, String code, String confirmText,
                                  String categoryId, String courseId, String courseName) {
        // The positive listener acts on code; every other code ("2", "-1" and unknown ones)
        // reaches default and only dismisses the dialog.
        showOptionDialog("提示", message, confirmText, new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int whichButton, View v) {
                switch (code) {
                    case "0":
                    case "3":
                        // Purchase codes "0" (not bought) and "3" (invalid) share this branch.
                        if (useOrderFlow) {
                            // 订单流程自定义跳转
                            Intent intent = new Intent(context,
                                    ConfirmationOrdersActivity.class);
                            if (orderStringExtras != null) {
                                for (Map.Entry<String, String> entry : orderStringExtras.entrySet()) {
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                            }
                            if (orderIntExtras != null) {
                                for (Map.Entry<String, Integer> entry : orderIntExtras.entrySet()) {
                                    intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                                }
                            }
                            if (orderSerializableExtras != null) {
                                for (Map.Entry<String, Serializable> entry :
                                        orderSerializableExtras.entrySet()) {
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                            }
                            context.startActivity(intent);
                        } else {
                            // 标准 VIP 课程跳转
                            Intent intent = new Intent(context, VIPCoursesActivity.class);
                            // categoryId is the one passed to showAccessDialog, which for these
                            // codes is the helper's own category.
                            intent.putExtra("categoryId", categoryId);
                            context.startActivity(intent);
                        }
                        break;
                    case "1":
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseId).putExtra("from", false));
                        break;
                    case "5":
                        context.startActivity(new Intent(context, MyVIPCourseActivity.class)
                                .putExtra("state", "3"));
                        break;
                    case "4":
                        // An empty studyMark means the server sent no CXMark, so the category
                        // decides between the restudy form and a fast relearn.
                        if (studyMark != null && !studyMark.isEmpty()) {
                            if ("1".equals(studyMark)) {
                                context.startActivity(new Intent(context,
                                        SubmitRestudyInfoActivity.class)
                                        .putExtra("courseId", courseId).putExtra("coursetype", "")
                                        .putExtra("coursename", courseName).putExtra("validity", "")
                                        .putExtra("id", recordId).putExtra("CategoryID", categoryId));
                            } else {
                                requestFasterRelearn();
                            }
                        } else {
                            // These three category ids take the fast relearn path; any other
                            // category opens the restudy form.
                            if ("1210".equals(categoryId) || "1016".equals(categoryId) ||
                                    categoryId.equals("1162")) {
                                requestFasterRelearn();
                            } else {
                                context.startActivity(new Intent(context,
                                        SubmitRestudyInfoActivity.class)
                                        .putExtra("courseId", courseId).putExtra("coursetype", "")
                                        .putExtra("coursename", courseName).putExtra("validity", "")
                                        .putExtra("id", recordId).putExtra("CategoryID", categoryId));
                            }
                        }
                        break;
                    case "13":
                        // Paying the balance goes through MyOrderActivity without course extras.
                        context.startActivity(new Intent(context, MyOrderActivity.class));
                        break;
                    default:
                        break;
                }
                // The dialog closes after the action has started, using the instance last stored
                // by showOptionDialog.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        }, "取消", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int whichButton, View v) {
                // Cancel performs no action beyond closing the dialog.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        }, true);
    }

    // ========== Activity 跳转方法 ==========

    private void startTargetActivity() {
        // Callers check that targetClass is not null before calling this.
        Intent intent = new Intent(context, targetClass);
        // String extras go in first, so int extras with the same key take precedence.
        if (intentStringExtras != null) {
            for (Map.Entry<String, String> entry : intentStringExtras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        if (intentIntExtras != null) {
            for (Map.Entry<String, Integer> entry : intentIntExtras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
    }

    private void startModuleActivity() {
        // Without a moduleId nothing happens and no message is shown.
        if (moduleId == null || moduleId.isEmpty()) {
            return;
        }
        courseName.equals("");
        // Ids "293" and "6" need the exam check first; "7" and "12" open wrong topics and
        // collections; "13" notes; "5" and "46" unit selection; the rest go to CourseNavigator or
        // the practice launcher.
        switch (moduleId) {
            case "293":
            case "6":
                // The exam screen opens only after onExamPermissionResponse gets a state back.
                checkExamPermission();
                break;
            case "7":
                // "isWrong" true shows wrong topics; module "12" below opens the same screen with
                // false for collections.
                context.startActivity(new Intent(context, WrongTopicsAndCollectionActivity.class)
                        .putExtra("isWrong", true).putExtra("fromClass", "www"));
                break;
            case "12":
                context.startActivity(new Intent(context, WrongTopicsAndCollectionActivity.class)
                        .putExtra("isWrong", false).putExtra("fromClass", "www"));
                break;
            case "13":
                context.startActivity(new Intent(context, MyNotesActivity.class));
                break;
            case "11":
                // moduleId is a known numeric string here, so parseInt succeeds.
                CourseNavigator jumper11 = new CourseNavigator(Integer.parseInt(moduleId),
                        unitId, (BaseActivity) context);
                jumper11.setFromClass("www");
                jumper11.setCourseId(courseId);
                jumper11.openTarget();
                break;
            case "17":
                CourseNavigator jumper17 = new CourseNavigator(Integer.parseInt(moduleId),
                        unitId, (BaseActivity) context);
                jumper17.setFromClass("www");
                jumper17.setCourseId(courseId);
                jumper17.openTarget();
                break;
            case "30":
                ChapterPracticeLauncher practiceLauncher = new ChapterPracticeLauncher(
                        (BaseActivity) context, 30, "针对性练习", courseId);
                practiceLauncher.setFromClass("www");
                practiceLauncher.setLevel("-5");
                break;
            case "31":
                CourseNavigator jumper31 = new CourseNavigator(Integer.parseInt(moduleId),
                        unitId, (BaseActivity) context);
                jumper31.setFromClass("www");
                jumper31.setCourseId(courseId);
                jumper31.openTarget();
                break;
            case "5":
                // Module "5" opens unit selection with type 5 and the course id; module "46" does
                // the same with 46.
                context.startActivity(new Intent(context, SelectUnitActivity.class)
                        .putExtra("type", Integer.parseInt("5")).putExtra("courseId", courseId));
                break;
            case "46":
                context.startActivity(new Intent(context, SelectUnitActivity.class)
                        .putExtra("type", Integer.parseInt("46")).putExtra("courseId", courseId));
                break;
            default:
                // Any other id goes to CourseNavigator with the same settings as 11, 17 and 31. A
                // non-numeric id throws NumberFormatException here.
                CourseNavigator defaultJumper = new CourseNavigator(
                        Integer.parseInt(moduleId), unitId, (BaseActivity) context);
                defaultJumper.setFromClass("www");
                defaultJumper.setCourseId(courseId);
                defaultJumper.openTarget();
                break;
        }
    }

    // ========== 弹窗工具方法 ==========

    public void showOptionDialog(String title, String content,
                                 String confirmText,
                                 ConfirmDialog.ButtonClickListener confirmClickListener,
                                 String cancleText,
                                 ConfirmDialog.ButtonClickListener cancleClickListener,
                                 boolean movecancle) {
        // Each call makes a new dialog and overwrites confirmDialog, so both listeners dismiss the
        // most recent dialog.
        confirmDialog = DialogBuilder.create(context);
        // showAccessDialog passes true for movecancle, so back or touching outside also closes the
        // dialog without any action.
        confirmDialog.setContent(title, content, Gravity.CENTER)
                .setPositiveButton(confirmText, confirmClickListener)
                .setNegativeButton(cancleText, cancleClickListener)
                .setCancelable(movecancle).show();
    }
}
