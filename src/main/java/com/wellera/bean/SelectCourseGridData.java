package com.wellera.bean;

/** A course tab of the featured courses page. */
public class SelectCourseGridData {
    private int id;
    private String shortTitle;

    public int getId() {
        return id;
    }

    public String getShortTitle() {
        return shortTitle;
    }
}
