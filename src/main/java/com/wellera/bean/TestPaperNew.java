package com.wellera.bean;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A question paper as /dayExam/getDayExamPaper and /question/getPaperReport return it: paperid,
 * state ("1" = handed in) and questionlist, beside errcode.
 */
public class TestPaperNew implements Serializable {

    private String paperid;
    private String state;
    private List<QuestionNew> questionlist;

    public String getPaperid() {
        return paperid;
    }

    public String getState() {
        return state;
    }

    public List<QuestionNew> getQuestionList() {
        return questionlist;
    }

    /**
     * null when the reply does not hold a paper.
     */
    public static TestPaperNew parse(JSONObject json) {
        try {
            TestPaperNew paper = new Gson().fromJson(json.toString(), TestPaperNew.class);
            if (paper.questionlist == null) {
                return null;
            }
            return paper;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
