package com.wellera.bean;

import android.content.Context;
import com.google.gson.Gson;
import com.wellera.utils.PrefsHelper;
import java.util.Date;

/** Where the user stopped in a video. Kept as JSON in its own prefs file, under the video's key. */
public class VideoHistory {
    private String url;
    private String title;
    private String vid;
    private String moduleId;
    private String courseId;
    private long progress;
    private Date watchTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setWatchTime(Date watchTime) {
        this.watchTime = watchTime;
    }

    /** Live replays and lesson videos keep their histories apart. */
    public static PrefsHelper getSharedPreferences(Context context, boolean live) {
        return new PrefsHelper(context, live ? "live_video_history" : "video_history", Context.MODE_PRIVATE);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
