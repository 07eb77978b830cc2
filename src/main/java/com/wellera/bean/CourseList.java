package com.wellera.bean;

/** One course of the question tab's course picker. */
public class CourseList {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
