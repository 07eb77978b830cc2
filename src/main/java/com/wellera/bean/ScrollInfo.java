package com.wellera.bean;

/** One line of the home page ticker. */
public class ScrollInfo {
    private String title;

    public String getTitle() {
        return title;
    }
}
