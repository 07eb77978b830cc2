package com.wellera.bean;

/** One row of the cache screen: a course title, its description and its group position. */
public class MyCacheData {
    private String title;
    private String content;
    private int position;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPosition() {
        return position;
    }

    public MyCacheData(String title, String content, int position) {
        this.title = title;
        this.content = content;
        this.position = position;
    }
}
