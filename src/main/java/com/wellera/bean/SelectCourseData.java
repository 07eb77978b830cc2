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

        public String getId() {
            return id;
        }
    }
}
