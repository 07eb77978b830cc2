/*
 * Carries one page of orders: count and pageCount as Strings, and jsonArray, whose OrderNumList
 * rows hold the buyer's icon, nickname and tel, the addTime, the order title and realPrice. Unlike
 * the commission page, the rows sit under jsonArray, not list.
 */
package com.wellera.bean;

import java.util.List;

/** The orders page of the recommend screen (numbers come as strings). */
public class RecommendOrderListBean {
    private String count;
    private String pageCount;
    private List<OrderNumList> jsonArray;

    public String getCount() {
        return count;
    }

    public String getPageCount() {
        return pageCount;
    }

    public List<OrderNumList> getJsonArray() {
        return jsonArray;
    }

    public static class OrderNumList {
        private String icon;
        private String nickname;
        private String tel;
        private String addTime;
        private String title;
        /**
         * realPrice is a String; parse it before summing or comparing.
         */
        private String realPrice;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTel() {
            return tel;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getTitle() {
            return title;
        }

        public String getRealPrice() {
            return realPrice;
        }
    }
}
