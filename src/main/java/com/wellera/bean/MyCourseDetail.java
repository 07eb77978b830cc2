/*
 * Holds one module of a course in the detail view: title, type, module, member system id and end
 * time, all strings read through getters.
 */
package com.wellera.bean;

/** One module of a course in the user's course detail. */
public class MyCourseDetail {
    private String title;
    private String type;
    private String module;
    private String memberSystemId;
    private String endTime;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getModule() {
        return module;
    }

    public String getMemberSystemId() {
        return memberSystemId;
    }

    public String getEndTime() {
        return endTime;
    }
}
