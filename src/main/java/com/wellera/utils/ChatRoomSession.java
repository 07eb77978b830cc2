package com.wellera.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.wellera.App;
import com.wellera.bean.HomeSelectCourse;

import java.util.HashMap;

/**
 * Time spent in a live or replay room of one module: counted from resume/start to pause/stop
 * and then posted for the course.
 */
public class ChatRoomSession {

    private final Activity activity;
    private final String module;
    private HomeSelectCourse.CourseListBean course;
    private long startedAt = -1;

    public ChatRoomSession(Activity activity, String module, HomeSelectCourse.CourseListBean course) {
        this.activity = activity;
        this.module = module;
        this.course = course;
    }

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        this.course = course;
    }

    public void resume() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void start() {
        resume();
    }

    /**
     * Ends the current stretch and posts its length in seconds. Nothing is sent when no stretch
     * is open.
     */
    public void pause() {
        if (startedAt < 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        startedAt = -1;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(activity).getUid());
        params.put("sessionid", App.getAccount(activity).getSessionid());
        params.put("module", module);
        params.put("courseid", course == null ? "" : course.getId());
        params.put("seconds", String.valueOf(seconds));
        final String tag = activity.getClass().getSimpleName();
        HttpUtils.request(activity, tag, App.baseUrl + "/study/addClassTime", "【直播】记录听课时长", params,
                response -> LogUtils.d(tag, response),
                error -> LogUtils.e(tag, error.getMessage()));
    }

    public void stop() {
        pause();
    }
}
