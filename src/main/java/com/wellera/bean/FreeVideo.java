/*
 * Holds free videos grouped into titled sections: each ListBean carries its own list of Video
 * entries. Limited-time values sit at the top level and on each video. They are stored as strings
 * and parsed only in the getters, which differ in their fallback: the top level falls back to 60,
 * while each Video yields null. All three types implement Serializable, so the graph can go
 * through Java serialization when the list implementations allow it.
 */
package com.wellera.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class FreeVideo implements Serializable {

    private String limitedTime;
    private List<ListBean> list;

    /**
     * Parses the stored string on each call. Null or empty gives 60, and "90" gives 90. A
     * non-numeric value such as "1.5" makes Long.valueOf throw NumberFormatException, which is
     * caught, printed and turned into 60L.
     */
    public long getLimitedTime() {
        try {
            return TextUtils.isEmpty(limitedTime) ? 60 : Long.valueOf(limitedTime);
        } catch (Exception e) {
            e.printStackTrace();
            return 60L;
        }
    }

    public void setLimitedTime(String limitedTime) {
        this.limitedTime = limitedTime;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {

        private String title;
        private List<Video> videoList;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Video> getVideoList() {
            return videoList;
        }

        public void setVideoList(List<Video> list) {
            this.videoList = list;
        }

        public static class Video implements Serializable {

            private String Title;
            private String timelength;
            private String Id;
            private String limitedTime;
            private String videosource;
            private String VideoCode;
            private String cover;

            /**
             * Leaves every field null. Java supplies no default constructor once another one is
             * declared, so this one must be written out for a Video to be built empty and filled
             * through setters.
             */
            public Video() {
            }

            /**
             * Sets only title, id, timelength and limitedTime; videosource, VideoCode and cover
             * stay null.
             */
            public Video(String title, String id, String timelength, String limitedTime) {
                this.Title = title;
                this.Id = id;
                this.timelength = timelength;
                this.limitedTime = limitedTime;
            }

            public String getVideosource() {
                return videosource;
            }

            public void setVideosource(String videosource) {
                this.videosource = videosource;
            }

            public String getVideoCode() {
                return VideoCode;
            }

            public void setVideoCode(String videoCode) {
                VideoCode = videoCode;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            /**
             * Returns a boxed Long so that null can mean no usable value. An empty string, or one
             * that Long.valueOf rejects, both give null, so unboxing the result without a check
             * throws NullPointerException.
             */
            public Long getLimitedTime() {
                try {
                    return TextUtils.isEmpty(limitedTime) ? null : Long.valueOf(limitedTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            public void setLimitedTime(String limitedTime) {
                this.limitedTime = limitedTime;
            }

            public String getTitle() {
                return Title;
            }

            public void setTitle(String title) {
                this.Title = title;
            }

            public String getId() {
                return Id;
            }

            public void setId(String id) {
                this.Id = id;
            }

            public String getTimelength() {
                return timelength;
            }

            public void setTimelength(String timelength) {
                this.timelength = timelength;
            }
        }
    }
}
