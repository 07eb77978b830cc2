/*
 * A Serializable section node: two names it, title, vid and cover describe it, and twolist holds
 * its child VideolistThree rows, which are Serializable too. expland and ischeck are boolean flags
 * that start false and have setters, as do two and twolist, while title, vid and cover have only
 * getters. No field is transient, so both flags are serialized along with the node.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** A section of the video catalogue; a section is a video itself or holds videos (twolist). */
public class VideolistTwo implements Serializable {
    private String two;
    private String title;
    private String vid;
    private String cover;
    private boolean expland;
    private boolean ischeck;
    private List<VideolistThree> twolist;

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }

    public String getCover() {
        return cover;
    }

    public boolean isExpland() {
        return expland;
    }

    public void setExpland(boolean expland) {
        this.expland = expland;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public List<VideolistThree> getTwolist() {
        return twolist;
    }

    public void setTwolist(List<VideolistThree> twolist) {
        this.twolist = twolist;
    }
}
