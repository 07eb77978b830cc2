/*
 * Holds one live listing with course, teacher and timing fields as strings, read-only through
 * getters. Its start and end strings, which have no getters of their own, feed a "HH:mm-HH:mm"
 * label and two Date conversions, using the same pattern and cutting rule as LiveList.Vip_list.
 */
package com.wellera.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One coming or past live of the live tab. */
public class LivePreview {
    private String title;
    private String courseId;
    private String courseName;
    private String shortCourseName;
    private String channelNumber;
    private String type;
    private String livemodule_title;
    private String teacher;
    private String teachericon;
    private String liveday;
    private String startTime;
    private String endTime;
    private String timerHintDateLately;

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

    public String getTeachericon() {
        return teachericon;
    }

    public String getLiveday() {
        return liveday;
    }

    public String getTimerHintDateLately() {
        return timerHintDateLately;
    }

    /** "HH:mm-HH:mm" of the live; start and end times come as "yyyy-MM-dd HH:mm:ss". */
    public String getLiveDuration() {
        // Each side is cut separately, so a null side shows as "null" in the joined text.
        return clock(startTime) + "-" + clock(endTime);
    }

    /**
     * A new formatter per call; text not matching "yyyy-MM-dd HH:mm:ss" from its start throws
     * ParseException.
     */
    public Date getStartDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(startTime);
    }

    public Date getEndDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTime);
    }

    /**
     * Index 11 to 15 is "HH:mm"; strings shorter than 16 characters, and null, come back
     * unchanged.
     */
    private static String clock(String time) {
        return time != null && time.length() >= 16 ? time.substring(11, 16) : time;
    }
}
