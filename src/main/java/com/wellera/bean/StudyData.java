package com.wellera.bean;

/** A study file: its title, link and size in KB. */
public class StudyData {
    private String title;
    private String url;
    private long size;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }
}
