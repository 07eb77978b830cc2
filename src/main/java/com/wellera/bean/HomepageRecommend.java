/*
 * Read-only recommended item. Its id, title, course name, price and buyer count are strings,
 * alongside a list of tag strings and a list of TeacherList entries.
 */
package com.wellera.bean;

import java.util.List;

/** A recommended commodity of the home page. */
public class HomepageRecommend {
    private String id;
    private String title;
    private String coursename;
    private String price;
    private String buynumber;
    /**
     * Neither list has a setter, and both stay null unless filled from outside, so null-check
     * before iterating.
     */
    private List<String> tagList;
    private List<TeacherList> teacherList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getPrice() {
        return price;
    }

    public String getBuynumber() {
        return buynumber;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public List<TeacherList> getTeacherList() {
        return teacherList;
    }
}
