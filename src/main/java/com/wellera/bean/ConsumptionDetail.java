package com.wellera.bean;

/** One entry of the user's spending; negative amounts are purchases. */
public class ConsumptionDetail {
    private String title;
    private String orderid;
    private String addtime;
    private Double amount;

    public String getTitle() {
        return title;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getAddtime() {
        return addtime;
    }

    public Double getAmount() {
        return amount;
    }
}
