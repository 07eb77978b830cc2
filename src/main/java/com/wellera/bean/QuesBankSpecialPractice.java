/*
 * Holds one practice unit with its id, title, accuracy and counts of studied and total questions;
 * the counts and accuracy are strings, so callers parse them.
 */
package com.wellera.bean;

/** A unit of special practice with its progress. */
public class QuesBankSpecialPractice {
    private String unitid;
    private String title;
    private String accuracy;
    private String unitStudyNum;
    private String unitQuestionNum;

    public String getUnitid() {
        return unitid;
    }

    public String getTitle() {
        return title;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getUnitStudyNum() {
        return unitStudyNum;
    }

    public String getUnitQuestionNum() {
        return unitQuestionNum;
    }
}
