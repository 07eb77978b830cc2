/*
 * A Serializable video row: title, vid and cover are read-only, and the ischeck flag starts false
 * and can be set; because it is not transient, a selection is kept when the row is serialized.
 */
package com.wellera.bean;

import java.io.Serializable;

/** A video of a catalogue section. */
public class VideolistThree implements Serializable {
    private String title;
    private String vid;
    private String cover;
    private boolean ischeck;

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }

    public String getCover() {
        return cover;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
