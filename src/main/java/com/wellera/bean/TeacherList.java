/*
 * Read-only teacher row: teacherId, teachername, teachericon, and isUserBind, which is a String
 * rather than a boolean, so checks on it must compare text.
 */
package com.wellera.bean;

/** A teacher of a live course. */
public class TeacherList {
    private String teacherId;
    private String teachername;
    private String teachericon;
    private String isUserBind;

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTeachericon() {
        return teachericon;
    }

    public String getIsUserBind() {
        return isUserBind;
    }
}
