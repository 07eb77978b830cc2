/*
 * Holds a list of ListBean entries, each with cover, watchedTimes, termid, title and grad. All of
 * these are stored and returned as strings, with no parsing or checks.
 */
package com.wellera.bean;

import java.util.List;

public class FreeVideoList {

    /**
     * Null until setList is called; getList hands back this same reference rather than a copy.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String cover;
        /**
         * Kept as a string, so any numeric use needs the caller to parse it.
         */
        private String watchedTimes;
        private String termid;
        private String title;
        private String grad;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getTermid() {
            return termid;
        }

        public void setTermid(String termid) {
            this.termid = termid;
        }

        public String getWatchedTimes() {
            return watchedTimes;
        }

        public void setWatchedTimes(String watchedTimes) {
            this.watchedTimes = watchedTimes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getGrad() {
            return grad;
        }

        public void setGrad(String grad) {
            this.grad = grad;
        }
    }
}
