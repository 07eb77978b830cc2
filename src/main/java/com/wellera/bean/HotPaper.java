package com.wellera.bean;

/** A hot exam paper of the home page. */
public class HotPaper {
    private String title;

    public String getTitle() {
        return title;
    }
}
