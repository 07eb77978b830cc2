/*
 * Holds a page of live sessions as a list of Vip_list entries, each a read-only record of one live
 * with its course, teacher and timing fields. Beyond plain getters, each entry turns its two
 * "yyyy-MM-dd HH:mm:ss" strings into a clock range for display or into Date values, and the end
 * string is read only by those helpers. Teacher is a separate mutable holder that nothing in this
 * class refers to.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A page of lives of a live module. */
public class LiveList implements Serializable {
    /**
     * There is no setter and no initializer, so callers get back whatever the list was filled
     * with, which can be null.
     */
    private List<Vip_list> vip_list;

    public List<Vip_list> getVip_list() {
        return vip_list;
    }

    /**
     * Serializable like the outer class, so a whole LiveList, entries included, can be serialized;
     * every field here is a string.
     */
    public static class Vip_list implements Serializable {
        private String title;
        private String courseId;
        private String courseName;
        private String shortCourseName;
        private String channelNumber;
        private String type;
        private String state;
        private String livemodule_title;
        private String teacher;
        private String teachericon;
        private String teacherdetail;
        private String liveday;
        private String startTime;
        private String endTime;
        private String timerHintDateLately;
        private String homeLiveModuleDateLately;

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

        public String getState() {
            return state;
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

        public String getTeacherdetail() {
            return teacherdetail;
        }

        public String getLiveday() {
            return liveday;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getTimerHintDateLately() {
            return timerHintDateLately;
        }

        public String getHomeLiveModuleDateLately() {
            return homeLiveModuleDateLately;
        }

        /** "HH:mm-HH:mm" of the live; start and end times come as "yyyy-MM-dd HH:mm:ss". */
        public String getLiveDuration() {
            // Each side is cut by clock on its own, so two full timestamps become "HH:mm-HH:mm"; a
            // null side appears as the text "null" through string concatenation.
            return clock(startTime) + "-" + clock(endTime);
        }

        /**
         * Each call builds its own formatter with the pattern getLiveDuration also assumes; text
         * that does not match that pattern from its start throws ParseException.
         */
        public Date getStartDate() throws ParseException {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(startTime);
        }

        public Date getEndDate() throws ParseException {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTime);
        }

        /**
         * Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are the "HH:mm" part; anything shorter than
         * 16 characters, such as "09:30", is returned unchanged, and null stays null.
         */
        private static String clock(String time) {
            return time != null && time.length() >= 16 ? time.substring(11, 16) : time;
        }
    }

    /**
     * Unlike Vip_list it is mutable through setters and not Serializable.
     */
    public static class Teacher {
        private String icon;
        private String truename;
        private String jieshao;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTruename() {
            return truename;
        }

        public void setTruename(String truename) {
            this.truename = truename;
        }

        public String getJieshao() {
            return jieshao;
        }

        public void setJieshao(String jieshao) {
            this.jieshao = jieshao;
        }
    }
}
