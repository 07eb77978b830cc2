/*
 * Holds one knowledge point's practice statistics: id, title, question count, answer count, and
 * the study count and accuracy as strings. The two string getters return "0" instead of an empty
 * value and store that default back into the field.
 */
package com.wellera.bean;

import android.text.TextUtils;

public class KnowPoint {
    private String knowPointId;
    /**
     * 练习数量
     */
    private String knowPointStudyNum;
    /**
     * 正确率
     */
    private String accuracy;
    private int knowPointQuestionNum;
    private String title;
    /**
     * Starts at 0 and changes only through setAnswerNum.
     */
    private int answerNum = 0;

    public int getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public String getKnowPointId() {
        return knowPointId;
    }

    public void setKnowPointId(String knowPointId) {
        this.knowPointId = knowPointId;
    }

    /**
     * Null or empty becomes "0" and is kept, so callers can display or parse it without a check.
     */
    public String getKnowPointStudyNum() {
        if (TextUtils.isEmpty(knowPointStudyNum)){
            knowPointStudyNum = "0";
        }
        return knowPointStudyNum;
    }

    public void setKnowPointStudyNum(String knowPointStudyNum) {
        this.knowPointStudyNum = knowPointStudyNum;
    }

    /**
     * Same default as the study count: empty accuracy is stored and returned as "0".
     */
    public String getAccuracy() {
        if (TextUtils.isEmpty(accuracy)){
            accuracy = "0";
        }
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public int getKnowPointQuestionNum() {
        return knowPointQuestionNum;
    }

    public void setKnowPointQuestionNum(int knowPointQuestionNum) {
        this.knowPointQuestionNum = knowPointQuestionNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
