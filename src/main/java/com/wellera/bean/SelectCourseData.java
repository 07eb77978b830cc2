/*
 * Carries a list of ListBean entries, each holding id, title, coursename, price and buynumber as
 * Strings. Without setters, values arrive only by reflection; price and buynumber must be parsed
 * before arithmetic or sorting, because as text "10" sorts before "9".
 */
package com.wellera.bean;

import java.util.List;

/** A page of commodities of a category. */
public class SelectCourseData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String title;
        private String coursename;
        private String price;
        private String buynumber;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getPrice() {
            return price;
        }

        public String getBuynumber() {
            return buynumber;
        }
    }
}
