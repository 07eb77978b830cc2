/*
 * Holds a response with an error code and message, a list of ErrListBean entries, a list of
 * ViewPagerBanner entries and a list of KnowPointListBean entries. Each of the two question lists
 * comes with its own purchase flag and validity string, read through separate getters, so nothing
 * here links a list to its flag. All values are strings or lists stored as given. The class does
 * no parsing, filtering or checks.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 高频试题
 */
public class HighQuestion implements Serializable {

    /**
     * errcode and errmsg are strings returned unchanged; comparing or interpreting them is left to
     * the caller.
     */
    private String errcode;
    private String errmsg;
    private List<ErrListBean> errList;
    private List<ViewPagerBanner> adList;
    /**
     * Purchase flag for errList, kept as a string. getErrList does not consult it and returns the
     * list whatever this flag holds.
     */
    private String isbuyErrList;
    private String errListValidity;//试题精析有效期

    /**
     * 试题精析知识点数据
     */
    private String isbuyKnowPointList; //用户是否购买知识点归纳
    private List<KnowPointListBean> KnowPointList;  //知识点归纳数据
    private String KnowPointListValidity; //知识点归纳有效期

    public String getErrListValidity() {
        return errListValidity;
    }

    public void setErrListValidity(String errListValidity) {
        this.errListValidity = errListValidity;
    }

    public String getIsbuyKnowPointList() {
        return isbuyKnowPointList;
    }

    public void setIsbuyKnowPointList(String isbuyKnowPointList) {
        this.isbuyKnowPointList = isbuyKnowPointList;
    }

    public String getKnowPointListValidity() {
        return KnowPointListValidity;
    }

    public void setKnowPointListValidity(String knowPointListValidity) {
        KnowPointListValidity = knowPointListValidity;
    }

    public String getIsbuyErrList() {
        return isbuyErrList;
    }

    public void setIsbuyErrList(String isbuyErrList) {
        this.isbuyErrList = isbuyErrList;
    }


    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    /**
     * Returns the stored reference, null until setErrList is called; an empty list and a missing
     * one are not told apart here.
     */
    public List<ErrListBean> getErrList() {
        return errList;
    }

    public void setErrList(List<ErrListBean> errList) {
        this.errList = errList;
    }

    /**
     * Returns the list whatever isbuyKnowPointList holds; reading the purchase flag is a separate
     * call.
     */
    public List<KnowPointListBean> getKnowPointList() {
        return KnowPointList;
    }

    public void setKnowPointList(List<KnowPointListBean> knowPointList) {
        KnowPointList = knowPointList;
    }

    public List<ViewPagerBanner> getAdList() {
        return adList;
    }

    public void setAdList(List<ViewPagerBanner> adList) {
        this.adList = adList;
    }

    /**
     * One entry of errList. It shares studyNum, questionNum, title and courseid with
     * KnowPointListBean and differs only in carrying errType instead of knowPointType.
     */
    public static class ErrListBean {

        /**
         * studyNum and questionNum are strings, so sums or comparisons need parsing first.
         */
        private String studyNum;
        private String questionNum;
        private String title;
        private String errType;
        private String courseid;

        public String getStudyNum() {
            return studyNum;
        }

        public void setStudyNum(String studyNum) {
            this.studyNum = studyNum;
        }

        public String getQuestionNum() {
            return questionNum;
        }

        public void setQuestionNum(String questionNum) {
            this.questionNum = questionNum;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getErrType() {
            return errType;
        }

        public void setErrType(String errType) {
            this.errType = errType;
        }

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }
    }

    /**
     * One entry of KnowPointList, with the same shape as ErrListBean apart from knowPointType. The
     * two are still separate types, so neither can stand in for the other.
     */
    public static class KnowPointListBean {

        private String studyNum;
        private String questionNum;
        private String title;
        private String courseid;
        private String knowPointType;

        public String getStudyNum() {
            return studyNum;
        }

        public void setStudyNum(String studyNum) {
            this.studyNum = studyNum;
        }

        public String getQuestionNum() {
            return questionNum;
        }

        public void setQuestionNum(String questionNum) {
            this.questionNum = questionNum;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getKnowPointType() {
            return knowPointType;
        }

        public void setKnowPointType(String knowPointType) {
            this.knowPointType = knowPointType;
        }
    }
}
