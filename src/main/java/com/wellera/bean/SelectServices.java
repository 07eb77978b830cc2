/*
 * The outer class has no fields and serves only as a namespace for ListBean. ListBean is
 * Serializable, so a single service row can be written with Java serialization; its
 * memberSystemid, title, price, costPrice, endtime and coverUrl are read-only Strings.
 */
package com.wellera.bean;

import java.io.Serializable;

/** The services (commodities) of a course. */
public class SelectServices {

    public static class ListBean implements Serializable {
        private String memberSystemid;
        private String title;
        private String price;
        private String costPrice;
        private String endtime;
        private String coverUrl;

        public String getMemberSystemid() {
            return memberSystemid;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}
