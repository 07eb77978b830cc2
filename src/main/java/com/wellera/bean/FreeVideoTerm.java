/*
 * Holds one term entry with course id, sort, watched count, title, id, a live-class flag and a
 * cover, all as strings. It implements Serializable so it can pass through Java serialization.
 */
package com.wellera.bean;

import java.io.Serializable;

public class FreeVideoTerm implements Serializable {

    private String CourseId;
    /**
     * A string, so ordering by it compares text: "10" sorts before "9" unless the caller parses it
     * first.
     */
    private String sort;
    private String watchedTimes;
    private String Title;
    private String Id;
    /**
     * Unlike the int isLiveClass in FreeTrialItem.ListBean, this flag is a string and is returned
     * unparsed.
     */
    private String isliveclass;
    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIsliveclass() {
        return isliveclass;
    }

    public void setIsliveclass(String isliveclass) {
        this.isliveclass = isliveclass;
    }

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String courseId) {
        CourseId = courseId;
    }

    public String getWatchedTimes() {
        return watchedTimes;
    }

    public void setWatchedTimes(String watchedTimes) {
        this.watchedTimes = watchedTimes;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
