package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** A chapter of the video catalogue: its name and its sections. */
public class VideolistOne implements Serializable {
    private String one;
    private List<VideolistTwo> onelist;

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public List<VideolistTwo> getOnelist() {
        return onelist;
    }

    public void setOnelist(List<VideolistTwo> onelist) {
        this.onelist = onelist;
    }
}
