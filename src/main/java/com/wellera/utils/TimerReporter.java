package com.wellera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wellera.App;
import com.wellera.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared part of LiveStatusChecker and LiveHeartbeatChecker: runs the screen's task at a fixed
 * period while running, and posts reports for the current user and course.
 */
abstract class TimerReporter {

    protected final Context context;
    private final long periodSeconds;
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private TimerTask task;
    private ScheduledFuture<?> future;
    protected HomeSelectCourse.CourseListBean course;

    TimerReporter(Context context, long periodSeconds) {
        this.context = context;
        this.periodSeconds = periodSeconds;
    }

    protected long getPeriodSeconds() {
        return periodSeconds;
    }

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        this.course = course;
    }

    /**
     * The task runs on a background thread once per period, starting one period after
     * setRunning(true).
     */
    public void setTask(TimerTask task) {
        this.task = task;
        if (isRunning()) {
            setRunning(false);
            setRunning(true);
        }
    }

    public void setTimerTask(TimerTask task) {
        setTask(task);
    }

    /**
     * Sets the task and starts it.
     */
    public void schedule(TimerTask task) {
        setTask(task);
        setRunning(true);
    }

    public boolean isRunning() {
        return future != null;
    }

    public void setRunning(boolean running) {
        if (running && future == null && task != null && !executor.isShutdown()) {
            future = executor.scheduleAtFixedRate(task, periodSeconds, periodSeconds, TimeUnit.SECONDS);
        } else if (!running && future != null) {
            future.cancel(false);
            future = null;
        }
    }

    public boolean isActive() {
        return isRunning();
    }

    public void setActive(boolean active) {
        setRunning(active);
    }

    /**
     * Ends the timer for good.
     */
    public void stop() {
        setRunning(false);
        executor.shutdown();
    }

    public void release() {
        stop();
    }

    /**
     * Posts params to path with the user's uid and session; the course set here is the default
     * courseid. The reply is only logged.
     */
    protected void post(String path, String apiName, HashMap<String, String> params) {
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        if (TextUtils.isEmpty(params.get("courseid")) && course != null) {
            params.put("courseid", course.getId());
        }
        final String tag = getClass().getSimpleName();
        HttpUtils.request(context, tag, App.baseUrl + path, apiName, params,
                response -> LogUtils.d(tag, response),
                error -> LogUtils.e(tag, error.getMessage()));
    }
}
