package com.wellera.bean;

/** The header of the collection page. */
public class Collectiontips {
    private String examTitle;
    private String tip;

    public String getExamTitle() {
        return examTitle;
    }

    public String getTip() {
        return tip;
    }
}
