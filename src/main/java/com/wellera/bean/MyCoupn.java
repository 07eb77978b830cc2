/*
 * Describes a coupon in two shapes: the outer class and the nested BkktData share id, title,
 * amounts, end time and commodity type, and only the outer one has couponType. Both are read-only
 * through getters and unrelated by inheritance, so code that handles both must treat them as
 * separate types.
 */
package com.wellera.bean;

/** A coupon of the user's coupon list (/coupon/myCoupon); BkktData is one of the question-bank coupons. */
public class MyCoupn {
    private String id;
    private String title;
    /**
     * Money amounts and the end time are strings, so any arithmetic or date comparison needs
     * parsing by the caller.
     */
    private String discountMoney;
    private String needMoney;
    private String endTime;
    private String couponType;
    private String commidityType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getCommidityType() {
        return commidityType;
    }

    public static class BkktData {
        private String id;
        private String title;
        private String discountMoney;
        private String needMoney;
        private String endTime;
        private String commidityType;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDiscountMoney() {
            return discountMoney;
        }

        public String getNeedMoney() {
            return needMoney;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getCommidityType() {
            return commidityType;
        }
    }
}
