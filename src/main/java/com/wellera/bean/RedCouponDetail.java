/*
 * Wraps one CouponInfo in a Serializable holder, so the chosen coupon can be handed on as a single
 * object. CouponInfo is filled through its setters but exposes only discountMoney and endtime for
 * reading; couponId, couponType, commidityType, needMoney, isDraw and mystate can be written but
 * have no getters here.
 */
package com.wellera.bean;

import java.io.Serializable;

/** The coupon chosen for a purchase. */
public class RedCouponDetail implements Serializable {
    private CouponInfo couponInfo;

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    /**
     * Must itself be Serializable: couponInfo is a non-transient field, so serializing
     * RedCouponDetail would throw NotSerializableException if CouponInfo were not.
     */
    public static class CouponInfo implements Serializable {
        private String couponId;
        private String couponType;
        /**
         * commidityType is the only int field and reads 0 until setCommidityType is called.
         */
        private int commidityType;
        private String discountMoney;
        private String needMoney;
        private String endtime;
        private String isDraw;
        private String mystate;

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setCouponType(String couponType) {
            this.couponType = couponType;
        }

        public void setCommidityType(int commidityType) {
            this.commidityType = commidityType;
        }

        public String getDiscountMoney() {
            return discountMoney;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setDiscountMoney(String discountMoney) {
            this.discountMoney = discountMoney;
        }

        public void setNeedMoney(String needMoney) {
            this.needMoney = needMoney;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setIsDraw(String isDraw) {
            this.isDraw = isDraw;
        }

        public void setMystate(String mystate) {
            this.mystate = mystate;
        }
    }
}
