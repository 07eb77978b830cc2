/*
 * Holds one subject of the pre-exam escort offer with its price as a whole int and a check flag,
 * all settable so callers can build and toggle entries.
 */
package com.wellera.bean;

/** A subject of the pre-exam escort offer. */
public class PreexamEscort {
    private String subjectName;
    private int price;
    private boolean check;

    public String getSubjectName() {
        return subjectName;
    }

    public int getPrice() {
        return price;
    }

    public boolean isCheck() {
        return check;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
