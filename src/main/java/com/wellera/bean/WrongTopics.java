package com.wellera.bean;

/** The header of the wrong-questions page. */
public class WrongTopics {
    private String examTitle;
    private String tip;

    public String getExamTitle() {
        return examTitle;
    }

    public String getTip() {
        return tip;
    }
}
