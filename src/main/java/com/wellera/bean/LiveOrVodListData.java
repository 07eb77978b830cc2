package com.wellera.bean;

/** The user's watched lives or videos. */
public class LiveOrVodListData {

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
