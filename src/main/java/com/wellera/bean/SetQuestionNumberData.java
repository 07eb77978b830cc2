/*
 * Pairs a label with a selection flag: the constructor sets both, title is fixed after that, and
 * only choose can change, through setChoose, so a list of these can mark which option is picked.
 */
package com.wellera.bean;

/** One choice of questions per practice round. */
public class SetQuestionNumberData {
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

    public SetQuestionNumberData(String title, boolean choose) {
        this.title = title;
        this.choose = choose;
    }
}
