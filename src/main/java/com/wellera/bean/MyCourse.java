/*
 * Holds one entry of the user's course list as five read-only strings; it is Serializable so an
 * entry can be passed or stored as a whole.
 */
package com.wellera.bean;

import java.io.Serializable;

/** A course of the user's course list. */
public class MyCourse implements Serializable {
    private String courseId;
    private String courseName;
    private String categoryId;
    private String examTitle;
    private String isShowUnit;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getIsShowUnit() {
        return isShowUnit;
    }
}
