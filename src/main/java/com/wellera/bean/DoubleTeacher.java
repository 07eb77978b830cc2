package com.wellera.bean;

import java.util.List;

/** The teachers of a double-teacher live course. */
public class DoubleTeacher {
    private List<TeacherList> teacherList;

    public List<TeacherList> getTeacherList() {
        return teacherList;
    }
}
