/*
 * Wraps a list of category entries. Each entry carries an id, a title and its own course list that
 * reuses HomeSelectCourse.CourseListBean, so course rows here have the same shape as rows in that
 * class.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** The categories the user bought, from the category list request. */
public class BuyedCategory {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Serializable, unlike its wrapper, so one entry and its course list can be serialized alone.
     * That works only if the CourseListBean elements are serializable too.
     */
    public static class ListBean implements Serializable {
        private String categoryId;
        private String title;
        private String vipCourseId;
        private List<HomeSelectCourse.CourseListBean> courseList;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * vipCourseId can be written but this class declares no getter for it.
         */
        public void setVipCourseId(String vipCourseId) {
            this.vipCourseId = vipCourseId;
        }

        public List<HomeSelectCourse.CourseListBean> getCourseList() {
            return courseList;
        }

        public void setCourseList(List<HomeSelectCourse.CourseListBean> courseList) {
            this.courseList = courseList;
        }
    }
}
