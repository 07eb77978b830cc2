/*
 * Read-only course offer whose ids, title, cover, price, sales count and end time are all strings.
 * No setters exist, so values come only from whatever fills the object.
 */
package com.wellera.bean;

/** A course on sale; endtime is when its offer ends. */
public class CourseGood {
    private String id;
    private String courseId;
    private String longTitle;
    private String coverUrl;
    private String goodsPrice;
    private String salesVolume;
    /**
     * Stored as text, so any countdown or time comparison must parse it first.
     */
    private String endtime;

    public String getId() {
        return id;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public String getEndtime() {
        return endtime;
    }
}
