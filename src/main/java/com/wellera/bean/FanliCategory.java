/*
 * Declares no fields of its own. The only data lives in the doubly nested CourseListBean, which
 * holds a mutable id, title and isTitle flag.
 */
package com.wellera.bean;

/** The exams and courses a coupon can be used for. */
public class FanliCategory {

    public static class ExamListBean {

        public static class CourseListBean {
            private String id;
            private String title;
            /**
             * A primitive boolean, so each entry starts as false until setIsTitle is called.
             */
            private boolean isTitle;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public boolean getIsTitle() {
                return isTitle;
            }

            public void setIsTitle(boolean isTitle) {
                this.isTitle = isTitle;
            }
        }
    }
}
