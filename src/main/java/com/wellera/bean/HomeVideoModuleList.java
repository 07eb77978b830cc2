/*
 * Read-only module entry with a title, a short title, an icon and a study count, all strings and
 * without setters.
 */
package com.wellera.bean;

/** A video module of the home page. */
public class HomeVideoModuleList {
    private String title;
    private String shortTitle;
    private String icon;
    private String studyNum;

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getStudyNum() {
        return studyNum;
    }
}
