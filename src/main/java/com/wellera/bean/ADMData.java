/*
 * Holds the ad list reply: the outer object keeps a list of ListBean entries, each with link,
 * image and course fields plus nested app-page and push data. ListBean and AppPageBean have
 * getters but no setters or constructors taking values. Their fields are therefore filled only by
 * reflection-based parsing of the reply.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** The ad list of /userInfo/getAdList (open-screen and home ads). */
public class ADMData implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private String id;
        private String urlType;
        private String link;
        private String img;
        private String imgUrl;
        private String title;
        private String courseid;
        /**
         * position is parsed with the entry but has no getter in this class.
         */
        private String position;
        private AppPageBean appPage;
        private PushBean push;

        public String getId() {
            return id;
        }

        public String getUrlType() {
            return urlType;
        }

        public String getLink() {
            return link;
        }

        public String getImg() {
            return img;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getCourseid() {
            return courseid;
        }

        public AppPageBean getAppPage() {
            return appPage;
        }

        public PushBean getPush() {
            return push;
        }

        /**
         * Like the enclosing beans, AppPageBean is Serializable so that it can travel with its
         * ListBean.
         */
        public static class AppPageBean implements Serializable {
            private String adType;
            private String module;

            public String getAdType() {
                return adType;
            }

            public String getModule() {
                return module;
            }
        }
    }
}
