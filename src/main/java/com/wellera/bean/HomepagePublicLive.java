/*
 * Holds one live session for the homepage: schedule strings, title and type, cover, subscription
 * and sign-up values, course and teacher identifiers, a playback id, state values and a nested
 * TeacherInfo. Every accessor stores or returns its field unchanged, with no parsing. Times,
 * counts and states kept as strings therefore reach the caller as text. Int fields read 0 when
 * never set, and object fields read null.
 */
package com.wellera.bean;

import java.io.Serializable;

/**
 * 主页分享引流课
 */
public class HomepagePublicLive implements Serializable {
    /**
     * An int, so it reads 0 when unset; the class gives no value any special meaning.
     */
    private int hasHomework;
    private String managercode;
    private String filelink;
    private String qrcode;

    /**
     * Kept as text, like endtime. Neither is parsed or compared here, so checks such as end coming
     * after start are up to the caller.
     */
    private String starttime;

    private String title;
    private String type;

    private String uuid;
    /**
     * 直播课的封面
     */
    private String cover;

    /**
     * 订阅的人数
     */
    private String subscribeNumber;
    /**
     * A course id field separate from courseid; the two are set and read independently, and
     * nothing here copies one to the other.
     */
    private String zy_courseid;


    private String playbackid;

    /**
     * 老师id
     */
    private String teacherid;

    /**
     * 一周的某一天
     */
    private String dayOfWeek;
    private String rate;
    private String id;
    /**
     * state and stateNum are separate strings; setting one does not change the other.
     */
    private String state;
    private String stateNum;
    private String endtime;
    private String isSubscribe;
    /**
     * An int that defaults to 0 when unset. dayOfWeek is a separate string and is not derived from
     * it.
     */
    private int theDay;
    private String courseName;
    private String livesource;
    private String teachercode;
    /**
     * An int, separate from the string subscribeNumber. Each is set on its own, so nothing here
     * keeps the two equal.
     */
    private int subNum; //报名人数
    private String courseid;//课程id

    /**
     * Null until setTeacherInfo is called, so reads of its fields need a null check first.
     */
    private TeacherInfo teacherInfo;
    private String attr;

    public int getHasHomework() {
        return hasHomework;
    }

    public void setHasHomework(int hasHomework) {
        this.hasHomework = hasHomework;
    }

    public String getManagercode() {
        return managercode;
    }

    public void setManagercode(String managercode) {
        this.managercode = managercode;
    }

    public String getFilelink() {
        return filelink;
    }

    public void setFilelink(String filelink) {
        this.filelink = filelink;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSubscribeNumber() {
        return subscribeNumber;
    }

    public void setSubscribeNumber(String subscribeNumber) {
        this.subscribeNumber = subscribeNumber;
    }

    public String getZy_courseid() {
        return zy_courseid;
    }

    public void setZy_courseid(String zy_courseid) {
        this.zy_courseid = zy_courseid;
    }

    public String getPlaybackid() {
        return playbackid;
    }

    public void setPlaybackid(String playbackid) {
        this.playbackid = playbackid;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateNum() {
        return stateNum;
    }

    public void setStateNum(String stateNum) {
        this.stateNum = stateNum;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(String isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public int getTheDay() {
        return theDay;
    }

    public void setTheDay(int theDay) {
        this.theDay = theDay;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getLivesource() {
        return livesource;
    }

    public void setLivesource(String livesource) {
        this.livesource = livesource;
    }

    public String getTeachercode() {
        return teachercode;
    }

    public void setTeachercode(String teachercode) {
        this.teachercode = teachercode;
    }

    public int getSubNum() {
        return subNum;
    }

    public void setSubNum(int subNum) {
        this.subNum = subNum;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public TeacherInfo getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing
     * HomepagePublicLive. Outside code must create one through an outer instance, as outer.new
     * TeacherInfo().
     */
    public class TeacherInfo {

        private String teacher_photo;
        private String teacherdetail;
        private String teachername;
        private String mainspeak;
        /**
         * Separate from the outer teacherid field; the two are not kept in step here.
         */
        private String Id;
        private String teachericon;//老师图标

        public String getTeacher_photo() {
            return teacher_photo;
        }

        public void setTeacher_photo(String teacher_photo) {
            this.teacher_photo = teacher_photo;
        }

        public String getTeacherdetail() {
            return teacherdetail;
        }

        public void setTeacherdetail(String teacherdetail) {
            this.teacherdetail = teacherdetail;
        }

        public String getTeachername() {
            return teachername;
        }

        public void setTeachername(String teachername) {
            this.teachername = teachername;
        }

        public String getMainspeak() {
            return mainspeak;
        }

        public void setMainspeak(String mainspeak) {
            this.mainspeak = mainspeak;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getTeachericon() {
            return teachericon;
        }

        public void setTeachericon(String teachericon) {
            this.teachericon = teachericon;
        }
    }
}
