/*
 * Pairs a tab title with its list of free lessons, and both can be replaced through setters. Each
 * lesson carries ids, a title and an isliveclass string, plus an ischeck flag. ischeck is the only
 * writable lesson field, so selection can change while the rest stays as loaded.
 */
package com.wellera.bean;

import java.util.List;

/** A group of free lessons under one tab title. */
public class FreeListeningBean {
    private String title;
    private List<FreeListening> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FreeListening> getList() {
        return list;
    }

    public void setList(List<FreeListening> list) {
        this.list = list;
    }

    public static class FreeListening {
        private String id;
        private String courseId;
        private String title;
        private String isliveclass;
        /**
         * Starts false. setIscheck changes one lesson only, so callers that want a single
         * selection must clear the others themselves.
         */
        private boolean ischeck;

        public String getId() {
            return id;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getTitle() {
            return title;
        }

        public String getIsliveclass() {
            return isliveclass;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
