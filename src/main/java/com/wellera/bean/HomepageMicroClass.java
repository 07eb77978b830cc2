/*
 * A short-video record holding ids, a title, a cover, a video code, play and like counts, an
 * isLike int and share text. Setters exist for id, videocode, moduleId, likeNum, fictStarNum,
 * isLike and the share fields. Title, cover, playNum and fictLearnNum are read-only. Being
 * Serializable, the whole record, counters included, can be serialized at once.
 */
package com.wellera.bean;

import java.io.Serializable;

/** A micro class (short video) of the home page and the micro class player. */
public class HomepageMicroClass implements Serializable {
    private String id;
    private String title;
    private String cover;
    private String videocode;
    private String moduleId;
    /**
     * All count fields are primitive ints, so missing values read 0.
     */
    private int playNum;
    private int fictLearnNum;
    private int likeNum;
    private int fictStarNum;
    /**
     * isLike is an int, not a boolean. Toggling a like means writing it through setIsLike and
     * adjusting likeNum separately, because neither setter updates the other.
     */
    private int isLike;
    private String shareImg;
    private String shareTitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getVideocode() {
        return videocode;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getFictLearnNum() {
        return fictLearnNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getFictStarNum() {
        return fictStarNum;
    }

    public void setFictStarNum(int fictStarNum) {
        this.fictStarNum = fictStarNum;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }
}
