package com.wellera.bean;

/** A course on sale; endtime is when its offer ends. */
public class CourseGood {
    private String endtime;

    public String getEndtime() {
        return endtime;
    }
}
