/*
 * Holds nothing itself; all content sits in the nested class videoList, whose lowercase name is
 * used as it stands. Each videoList is a read-only course good. It carries ids, module, grade,
 * titles, a cover, three price strings, a sales volume, an int isActivity with an activityTag,
 * start and end times, and preheatHour.
 */
package com.wellera.bean;

/** The course goods of the home index. */
public class IndexDataTwo {

    public static class videoList {
        private String id;
        private String courseId;
        private String module;
        private String grade;
        private String longTitle;
        private String coverUrl;
        /**
         * Three prices are kept side by side as text. Which one a screen shows is up to the
         * caller, and any comparison needs a parse.
         */
        private String price;
        private String goodsPrice;
        private String costPrice;
        private String salesVolume;
        /**
         * An int, so it reads 0 when the field is absent.
         */
        private int isActivity;
        private String activityTag;
        private String starttime;
        private String endtime;
        /**
         * Like starttime and endtime, this is a string and must be parsed before any time
         * arithmetic.
         */
        private String preheatHour;

        public String getId() {
            return id;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getModule() {
            return module;
        }

        public String getGrade() {
            return grade;
        }

        public String getLongTitle() {
            return longTitle;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getPrice() {
            return price;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getSalesVolume() {
            return salesVolume;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public String getActivityTag() {
            return activityTag;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getPreheatHour() {
            return preheatHour;
        }
    }
}
