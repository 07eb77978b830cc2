/*
 * Describes one sellable course: ids, titles, cover, prices, validity, a detail link, a sales
 * count and a list of teachers. Access to the top-level fields is uneven. id, coursename,
 * costprice and validity can only be written. wap_coursedetail, salesVolume and teachers can only
 * be read. courseid, title, cover and price have both. Prices and counts are all strings, so any
 * arithmetic needs a parse first. TeacherBean is a fully mutable teacher record and is
 * Serializable like the outer class, so the teacher list can be serialized along with it.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** A commodity (course product) as the course pages show it. */
public class CommodityData implements Serializable {
    private String id;
    private String courseid;
    private String coursename;
    private String title;
    private String cover;
    private String price;
    private String costprice;
    private String validity;
    private String wap_coursedetail;
    private String salesVolume;
    /**
     * No setter exists for this list, so it stays null unless filled from outside the class; check
     * it before iterating.
     */
    private List<TeacherBean> teachers;

    /**
     * This setter has no matching getter, and the same holds for coursename, costprice and
     * validity below.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public String getWap_coursedetail() {
        return wap_coursedetail;
    }

    public List<TeacherBean> getTeachers() {
        return teachers;
    }

    /**
     * Each of its six fields has a getter and a setter, so a teacher entry can be built or edited
     * one field at a time.
     */
    public static class TeacherBean implements Serializable {
        private String teacherid;
        private String teacherName;
        private String teacherIcon;
        private String teacherDetail;
        private String mainspeak;
        /**
         * Stored as a String, so any numeric use needs a parse first.
         */
        private String avgXing;

        public String getTeacherid() {
            return teacherid;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getTeacherIcon() {
            return teacherIcon;
        }

        public void setTeacherIcon(String teacherIcon) {
            this.teacherIcon = teacherIcon;
        }

        public String getTeacherDetail() {
            return teacherDetail;
        }

        public void setTeacherDetail(String teacherDetail) {
            this.teacherDetail = teacherDetail;
        }

        public String getMainspeak() {
            return mainspeak;
        }

        public void setMainspeak(String mainspeak) {
            this.mainspeak = mainspeak;
        }

        public String getAvgXing() {
            return avgXing;
        }

        public void setAvgXing(String avgXing) {
            this.avgXing = avgXing;
        }
    }
}
