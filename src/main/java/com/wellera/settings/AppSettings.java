package com.wellera.settings;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.JumpParam;
import com.wellera.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide settings and one-shot flags kept in the default prefs: the pending jump from a deep
 * link, the video quality, the WeChat user, the push state and the recent video history.
 */
public class AppSettings {

    private static final int MAX_VIDEO_HISTORY = 20;
    private static AppSettings instance;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private PrefsHelper prefs(Context context) {
        return new PrefsHelper(context, null, Context.MODE_PRIVATE);
    }

    // ---- pending jump (saved by the splash screen from a link, run once after login)

    public void saveLaunchFlag(Context context, boolean pending) {
        setJumpPending(context, pending);
    }

    public void setJumpPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean("jump_pending", pending).apply();
    }

    public void resetJump(Context context) {
        setJumpPending(context, false);
    }

    /**
     * Whether the login screen may run the pending jump now: only for a logged-in user; a new
     * user gets it after login from the main screen.
     */
    public boolean needJump(Context context) {
        return hasJumpParam(context) && prefs(context).getBoolean("login_state", false);
    }

    public boolean hasJumpParam(Context context) {
        return prefs(context).getBoolean("jump_pending", false);
    }

    public void saveJumpParam(Context context, JumpParam jumpParam) {
        prefs(context).edit().putString("jump_param", new Gson().toJson(jumpParam)).apply();
    }

    public JumpParam getJumpParam(Context context) {
        String json = prefs(context).getString("jump_param", null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, JumpParam.class);
    }

    public JumpParam getJumpTarget(Context context) {
        return getJumpParam(context);
    }

    /**
     * Whether closing a screen should bring up the main screen under it.
     */
    public boolean shouldOpenMain(Context context) {
        return prefs(context).getBoolean("open_main", false);
    }

    public void saveFlag(Context context, boolean openMain) {
        prefs(context).edit().putBoolean("open_main", openMain).apply();
    }

    /**
     * Leaving the app drops the one-shot flags.
     */
    public void onExit(Context context) {
        prefs(context).edit().putBoolean("jump_pending", false).putBoolean("open_main", false).apply();
    }

    // ---- video

    /**
     * "hd", "sd" or "ld".
     */
    public String getVideoQuality(Context context) {
        return prefs(context).getString("video_quality", "sd");
    }

    public String getQuality(Context context) {
        return getVideoQuality(context);
    }

    public void saveQuality(Context context, String quality) {
        prefs(context).edit().putString("video_quality", quality).apply();
    }

    /**
     * Set after a purchase: the next video screen reloads its list once.
     */
    public void setNeedReload(Context context, boolean reload) {
        prefs(context).edit().putBoolean("need_reload", reload).apply();
    }

    public boolean shouldRefreshVideoList(Context context) {
        boolean reload = prefs(context).getBoolean("need_reload", false);
        if (reload) {
            setNeedReload(context, false);
        }
        return reload;
    }

    /**
     * Newest first, one entry per video, at most MAX_VIDEO_HISTORY entries.
     */
    public void addVideoHistory(Context context, String title, String courseId, String videoId) {
        try {
            JSONArray old = new JSONArray(prefs(context).getString("video_history", "[]"));
            JSONArray history = new JSONArray();
            history.put(new JSONObject().put("title", title).put("courseId", courseId).put("videoId", videoId));
            for (int i = 0; i < old.length() && history.length() < MAX_VIDEO_HISTORY; i++) {
                JSONObject item = old.getJSONObject(i);
                if (!TextUtils.equals(item.optString("videoId"), videoId)) {
                    history.put(item);
                }
            }
            prefs(context).edit().putString("video_history", history.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- question bank

    /**
     * The last special-training point opened (course, unit, type, title, knowledge point).
     */
    public void recordTraining(Context context, String courseId, String unitId, String type, String title, String knowPointId) {
        try {
            JSONObject training = new JSONObject().put("courseId", courseId).put("unitId", unitId).put("type", type)
                    .put("title", title).put("knowPointId", knowPointId);
            prefs(context).edit().putString("last_training", training.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Id of the course chosen on the main screen (kept as "default_course" in the user's prefs),
     * "" when none was chosen.
     */
    public String getSelectedCourse(Context context) {
        String json = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), 0).getString("default_course", "");
        HomeSelectCourse.CourseListBean course = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, HomeSelectCourse.CourseListBean.class);
        return course == null ? "" : course.getId();
    }

    // ---- WeChat user and push

    public void saveUnionId(Context context, String unionId) {
        prefs(context).edit().putString("wx_unionid", unionId).apply();
    }

    public void saveWxUserInfo(Context context, String openId, String nickName, String headImgUrl) {
        prefs(context).edit().putString("wx_openid", openId).putString("wx_nickname", nickName)
                .putString("wx_headimgurl", headImgUrl).apply();
    }

    /**
     * 2 asks for the notification prompt; lowered to 1 once system notifications are found off.
     */
    public int getPushState(Context context) {
        return prefs(context).getInt("push_state", 0);
    }

    public void setPushState(Context context, int state) {
        prefs(context).edit().putInt("push_state", state).apply();
    }
}
