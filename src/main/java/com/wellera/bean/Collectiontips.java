package com.wellera.bean;

import java.util.List;

/** The header of the collection page. */
public class Collectiontips {
    private String examTitle;
    private String tip;
    private List<ListBean> list;

    public String getExamTitle() {
        return examTitle;
    }

    public String getTip() {
        return tip;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** One course and how many collected questions it has. */
    public static class ListBean {
        private String title;
        private String count;

        public String getTitle() {
            return title;
        }

        public String getCount() {
            return count;
        }
    }
}
