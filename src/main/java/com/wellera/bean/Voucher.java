/*
 * Holds one exchanged voucher as read-only fields. The money amounts and all four times are
 * strings, while type is the one int field, so callers parse the strings before comparing or
 * calculating with them.
 */
package com.wellera.bean;

/** A voucher the user exchanged. */
public class Voucher {
    private String id;
    private String mid;
    /**
     * The only numeric field; every other field, money and times included, is a String.
     */
    private int type;
    private String title;
    private String cover;
    private String price;
    private String costPrice;
    private String discountMoney;
    private String needMoney;
    private String startTime;
    private String endTime;
    private String addTime;
    private String useTime;
    private String courseId;
    private String categoryId;

    public String getId() {
        return id;
    }

    public String getMid() {
        return mid;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
