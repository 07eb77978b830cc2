package com.wellera.bean;

/** One video module or live term of the video learning screen. */
public class VideoLearningListBean {
    private String title;
    private String module;
    private String termid;
    private String cover;

    public String getTitle() {
        return title;
    }

    public String getModule() {
        return module;
    }

    public String getTermid() {
        return termid;
    }

    public String getCover() {
        return cover;
    }
}
