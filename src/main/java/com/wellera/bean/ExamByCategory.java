/*
 * Groups exams under a category title. Each exam has an id, a title and an int isShowUnit, all
 * read-only.
 */
package com.wellera.bean;

import java.util.List;

/** One category of exams of /exam/findExamByCategory. */
public class ExamByCategory {
    private String title;
    private List<ExamListBean> examList;

    public String getTitle() {
        return title;
    }

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public static class ExamListBean {
        private String id;
        private String title;
        /**
         * An int, so an absent value reads 0 instead of null.
         */
        private int isShowUnit;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getIsShowUnit() {
            return isShowUnit;
        }
    }
}
