/*
 * Holds the seven values given to the constructor. open() puts them as extras on an explicit
 * intent for ViewVideoAct, also sets isPushPage to true, and starts that screen from the stored
 * context. Each call to open starts a new screen.
 */
package com.wellera.utils;

import android.content.Context;
import android.content.Intent;

import com.wellera.activities.ViewVideoAct;

/**
 * Plays one video of a course directly (push target "PlayVideoByVideoSourceUtil").
 */
public class CourseListState {

    private final Context context;
    private final String courseId;
    private final String module;
    private final String videoId;
    private final String commodityId;
    private final String grade;
    private final String pageTag;

    public CourseListState(Context context, String courseId, String module, String videoId,
                           String commodityId, String grade, String pageTag) {
        this.context = context;
        this.courseId = courseId;
        this.module = module;
        this.videoId = videoId;
        this.commodityId = commodityId;
        this.grade = grade;
        this.pageTag = pageTag;
    }

    public void open() {
        Intent intent = new Intent(context, ViewVideoAct.class);
        // The video id is passed under the extra key "kpid", not under a video-named key.
        intent.putExtra("kpid", videoId);
        intent.putExtra("module", module);
        intent.putExtra("courseId", courseId);
        intent.putExtra("commodityId", commodityId);
        intent.putExtra("grade", grade);
        intent.putExtra("pageTag", pageTag);
        intent.putExtra("isPushPage", true);
        context.startActivity(intent);
    }
}
