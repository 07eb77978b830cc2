package com.wellera.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Play-position heartbeat of the video and live screens: while running, the screen's task
 * reports the current position every 10 seconds; /live/getlastplayposition reads it back
 * (same keys: uid, code, type, courseid, lastposition).
 */
public class LiveHeartbeatChecker extends TimerReporter {

    private static final long PERIOD_SECONDS = 10;

    public LiveHeartbeatChecker(Context context) {
        super(context, PERIOD_SECONDS);
    }

    /**
     * @param code     video id or channel number
     * @param seconds  play position in whole seconds
     * @param module   module id, sent as type
     * @param liveType live type of a room, "" for videos
     */
    public void savePlayPosition(String code, String seconds, String module, String liveType, String title, String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("lastposition", seconds);
        params.put("type", module);
        params.put("livetype", liveType);
        params.put("title", title);
        params.put("courseid", courseId);
        post("/live/savelastplayposition", "【直播】保存用户观看的位置", params);
    }

    public void sendHeartbeat(String code, String seconds, String module, String liveType, String title, String courseId) {
        savePlayPosition(code, seconds, module, liveType, title, courseId);
    }

    public void sendHeartbeat(String code, String seconds, String module, String title, String courseId) {
        savePlayPosition(code, seconds, module, "", title, courseId);
    }

    public void reportProgress(String code, String seconds, String module, String title, String courseId) {
        savePlayPosition(code, seconds, module, "", title, courseId);
    }

    public void saveProgress(String code, String seconds, String module, String title, String courseId) {
        savePlayPosition(code, seconds, module, "", title, courseId);
    }
}
