package com.wellera.bean;

/** One common question of the recommend-gift rules page. */
public class ProblemData {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
