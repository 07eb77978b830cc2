/*
 * Carries a list of watched lives or videos, each Details entry holding a title, cover url,
 * duration and add time as strings. Only getters exist, so the list and its fields may be null.
 */
package com.wellera.bean;

import java.util.List;

/** The user's watched lives or videos. */
public class LiveOrVodListData {

    private List<Details> list;

    public List<Details> getList() {
        return list;
    }

    public static class Details {
        private String title;
        private String coverurl;
        private String duration;
        private String addtime;

        public String getTitle() {
            return title;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public String getDuration() {
            return duration;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
