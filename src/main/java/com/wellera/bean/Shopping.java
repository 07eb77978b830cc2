/*
 * Describes one commodity by id, courseId, longTitle, coverUrl and goodsPrice, and is Serializable
 * so it can be passed on as one object. The nested ShopBkkt is a separate row shape with its own
 * id, title, categoryTitle, cover, price and banxing; it is not Serializable, and Shopping holds
 * no field of its type.
 */
package com.wellera.bean;

import java.io.Serializable;

/** A commodity of the shopping list. */
public class Shopping implements Serializable {
    private String id;
    private String courseId;
    private String longTitle;
    private String coverUrl;
    /**
     * goodsPrice is text; parse it before any arithmetic.
     */
    private String goodsPrice;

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

    public static class ShopBkkt {
        private String id;
        private String title;
        private String categoryTitle;
        private String cover;
        private String price;
        private String banxing;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCategoryTitle() {
            return categoryTitle;
        }

        public String getCover() {
            return cover;
        }

        public String getPrice() {
            return price;
        }

        public String getBanxing() {
            return banxing;
        }
    }
}
