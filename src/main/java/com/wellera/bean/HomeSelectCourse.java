/*
 * Holds a home course selection: a title, short title, category id and study type, the category's
 * courses as CourseListBean entries, a tab-bar list, a unit-display flag and a template id. Most
 * accessors return stored values. getExamTitle, and CourseListBean's getTitle and getId, can
 * instead return values from App.getInstance() when App.logBatchSize equals 5 and the matching App
 * object is non-null. getCourseIds joins the stored course ids into one comma-separated string,
 * using getId(true) so that override does not apply.
 */
package com.wellera.bean;

import android.text.TextUtils;

import com.wellera.App;
import com.wellera.activities.MainActivity;
import com.wellera.utils.EmptyCheckUtils;

import java.io.Serializable;
import java.util.List;

public class HomeSelectCourse implements Serializable {

    private String examTitle; //我的途径名称
    private String shortTitle; //简短名称
    private int categoryId; //课程分类ID
    private int categoryStudyType;
    private List<CourseListBean> courseList; //本分类下所有课程数据
    private List<MainBarList> appTabbarList;
    private int isShowUnit;
    private int templateId = 0;  //首页模版ID   默认0

    public int getCategoryStudyType() {
        return categoryStudyType;
    }

    public void setCategoryStudyType(int categoryStudyType) {
        this.categoryStudyType = categoryStudyType;
    }

    /**
     * True when appTabbarList is empty as judged by EmptyCheckUtils.isEmpty; the result follows
     * that helper's rules.
     */
    public boolean isEmptyBarList() {
        return EmptyCheckUtils.isEmpty(appTabbarList);
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /**
     * Checks run in order. A non-null stored title wins. With none, when App.logBatchSize is 5 and
     * currentBuyedCategory is set, that category's title is used. Otherwise the result is null.
     */
    public String getExamTitle() {
        if (examTitle != null)
            return examTitle;
        if (App.logBatchSize == 5 && App.getInstance().currentBuyedCategory != null) {
            return App.getInstance().currentBuyedCategory.getTitle();
        }

        return examTitle;
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public int getIsShowUnit() {
        return isShowUnit;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public static class CourseListBean implements Serializable {

        private String title;
        private String shortTitle;
        private String id;
        private String isBuyVipCourse;
        /**
         * Starts as an empty string rather than null, so getIsSelect returns "" until it is set.
         */
        private String isSelect = "";

        public String getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(String isSelect) {
            this.isSelect = isSelect;
        }

        /**
         * Falls back to the title field, not getTitle(). An empty or null shortTitle therefore
         * yields the stored title, even when getTitle() would return the App course's title.
         */
        public String getShortTitle() {
            return TextUtils.isEmpty(shortTitle) ? title : shortTitle;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public String getTitle() {
            if (App.logBatchSize == 5 && App.getInstance().currentCourse != null) {
                return App.getInstance().currentCourse.getTitle(true);
            }
            return title;
        }

        /**
         * Ignores flag and reads only the stored field, turning null into ""; unlike getTitle() it
         * never consults App.
         */
        public String getTitle(boolean flag) {
            return title == null ? "" : title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            if (App.logBatchSize == 5 && App.getInstance().currentCourse != null) {
                return App.getInstance().currentCourse.getId(true);
            }
            return id;
        }

        /**
         * true returns the stored id. false delegates to getId(), which may return the App
         * course's id instead.
         */
        public String getId(boolean stored) {
            return stored ? id : getId();
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsBuyVipCourse() {
            return isBuyVipCourse;
        }

        public void setIsBuyVipCourse(String isBuyVipCourse) {
            this.isBuyVipCourse = isBuyVipCourse;
        }
    }


    /**
     * courseList must be non-null, because the for-each loops throw NullPointerException on a null
     * list.
     */
    public String getCourseIds() {
        StringBuffer buffer = new StringBuffer();
        if (MainActivity.isMainAppPackage() && App.getInstance().currentBuyedCategory != null && App.getInstance().currentBuyedCategory.getCourseList() != null && App.getInstance().currentBuyedCategory.getCourseList().size() > 0) {
            // getId(true) takes each course's stored id, so the joined string reflects this
            // object's own courses.
            for (CourseListBean param : courseList) {
                buffer.append(param.getId(true));
                buffer.append(",");
            }
        } else {
            for (CourseListBean param : courseList) {
                buffer.append(param.getId(true));
                buffer.append(",");
            }
        }
        // Drops the trailing comma: for ids "3" and "7" the buffer holds "3,7," and becomes "3,7".
        // An empty courseList leaves the buffer empty, and this guard keeps replace from being
        // called with a start index of -1.
        if (buffer.length() > 0) {
            buffer.replace(buffer.length() - 1, buffer.length(), "");
        }
        return buffer.toString();
    }
}
