/*
 * Holds the user's VIP course list; each MyCourseListBean entry carries course and commodity ids,
 * category, agreement id, cover, current state, exam start time and validity, all as strings read
 * through getters. The outer class is not Serializable but the entries are, so an entry can be
 * serialized by itself while the whole reply cannot.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** The user's VIP courses. */
public class MyVIPCourseData {
    private List<MyCourseListBean> myCourseList;

    public List<MyCourseListBean> getMyCourseList() {
        return myCourseList;
    }

    public static class MyCourseListBean implements Serializable {
        private String id;
        private String courseid;
        private String coursename;
        private String coursetype;
        private String categoryId;
        private String commodityId;
        private String agreementid;
        private String cover;
        /**
         * curState, examStartTime and validity stay raw strings; nothing here parses or checks
         * them.
         */
        private String curState;
        private String examStartTime;
        private String validity;

        public String getId() {
            return id;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getCoursetype() {
            return coursetype;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getAgreementid() {
            return agreementid;
        }

        public String getCover() {
            return cover;
        }

        public String getCurState() {
            return curState;
        }

        public String getExamStartTime() {
            return examStartTime;
        }

        public String getValidity() {
            return validity;
        }
    }
}
