/*
 * Holds one module icon of the course page, with purchase, update and remaining-day values as
 * strings and a PushBean describing where a tap leads. It is Serializable, and so is PushBean, so
 * the model serializes with its push included.
 */
package com.wellera.bean;

import java.io.Serializable;

/** A module icon of the question bank course page. */
public class MyCourseNewModel implements Serializable {
    private String courseId;
    private String title;
    private String icon;
    private String module;
    private String isBuy;
    private String isUpdate;
    private String restDay;
    private PushBean push;

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getModule() {
        return module;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getRestDay() {
        return restDay;
    }

    public PushBean getPush() {
        return push;
    }
}
