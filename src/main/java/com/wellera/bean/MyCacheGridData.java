/*
 * Holds one tab of the cache grid: a title fixed at construction and a choose flag set at
 * construction and toggled through setChoose.
 */
package com.wellera.bean;

/** One tab of the cache screen's course grid. */
public class MyCacheGridData {
    private String title;
    private boolean choose;

    public String getTitle() {
        return title;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public MyCacheGridData(String title, boolean choose) {
        this.title = title;
        this.choose = choose;
    }
}
