package com.wellera.bean;

/** One live module of a course or teacher. */
public class LiveModule {
    private String liveid;
    private String livestate;
    private String shorttitle;

    public String getLiveid() {
        return liveid;
    }

    public String getLivestate() {
        return livestate;
    }

    public String getShorttitle() {
        return shorttitle;
    }
}
