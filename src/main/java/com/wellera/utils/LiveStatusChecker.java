package com.wellera.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Study-time reporter of the video and live screens: while running, the screen's task calls one
 * of the report methods every minute, and each call records one minute of watching for the
 * video or channel, its module and its state (video, live, vod or preview).
 */
public class LiveStatusChecker extends TimerReporter {

    private static final long PERIOD_SECONDS = 60;

    public LiveStatusChecker(Context context) {
        super(context, PERIOD_SECONDS);
    }

    /**
     * One minute of watching of id in module, in the given state.
     */
    public void sendRecord(String id, String module, String state) {
        report(id, module, state);
    }

    public void cancel() {
        stop();
    }

    private void report(String id, String module, String state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("module", module);
        params.put("state", state);
        params.put("studytime", String.valueOf(getPeriodSeconds()));
        post("/study/addStudyTime", "【学习】记录学习时长", params);
    }

    // ---- recorded video

    public void reportStudyTime(String videoId, String module) {
        report(videoId, module, "video");
    }

    public void report(String videoId, String module) {
        report(videoId, module, "video");
    }

    public void checkStatus(String videoId, String module) {
        report(videoId, module, "video");
    }

    // ---- live room

    public void pollLiveStatus(String channelNumber, String module) {
        report(channelNumber, module, "live");
    }

    public void requestLiveState(String channelNumber, String module) {
        report(channelNumber, module, "live");
    }

    // ---- replay

    public void pollPlaybackStatus(String channelNumber, String module) {
        report(channelNumber, module, "vod");
    }

    public void requestReplayState(String channelNumber, String module) {
        report(channelNumber, module, "vod");
    }

    public void check(String channelNumber, String module) {
        report(channelNumber, module, "vod");
    }

    // ---- live preview (before the start)

    public void pollChatStatus(String channelNumber, String module) {
        report(channelNumber, module, "preview");
    }

    public void requestPreviewState(String channelNumber, String module) {
        report(channelNumber, module, "preview");
    }
}
