/*
 * Holds one mutable row: title and content text, plus a state flag that reads false until setState
 * is called.
 */
package com.wellera.bean;

/** One permission row of the rights screen. */
public class RightsManagementData {
    private String title;
    private String content;
    private boolean state;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
