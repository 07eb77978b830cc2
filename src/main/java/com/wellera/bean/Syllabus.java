/*
 * Read-only description of one live session: its title, course ids and names, channelNumber, type,
 * livemodule_title, teacher, starttime, endtime and timerHintDate, all as Strings. Times are text,
 * so any comparison or countdown must parse them first, and a field that nothing set stays null.
 */
package com.wellera.bean;

/** One live of the live timetable. */
public class Syllabus {
    private String title;
    private String courseId;
    private String courseName;
    private String shortCourseName;
    private String channelNumber;
    private String type;
    /**
     * The underscore is kept in the getter name as well: getLivemodule_title.
     */
    private String livemodule_title;
    private String teacher;
    private String starttime;
    private String endtime;
    private String timerHintDate;

    public String getTitle() {
        return title;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getShortCourseName() {
        return shortCourseName;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getType() {
        return type;
    }

    public String getLivemodule_title() {
        return livemodule_title;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getTimerHintDate() {
        return timerHintDate;
    }
}
