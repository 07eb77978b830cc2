/*
 * Holds the VIP price options as a list of entries. Each entry keeps its prices, per-day price,
 * expiry and member-system id as strings, so callers parse any number before using it for
 * arithmetic.
 */
package com.wellera.bean;

import java.util.List;

/** The VIP prices. */
public class VipCentrePriceData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One price option; price, costPrice and dayPrice are text, so callers cannot compare them as
     * numbers without parsing.
     */
    public static class ListBean {
        private String title;
        private String price;
        private String costPrice;
        private String dayPrice;
        private String expirationDate;
        private String isActivity;
        private String memberSystemid;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getDayPrice() {
            return dayPrice;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getMemberSystemid() {
            return memberSystemid;
        }
    }
}
