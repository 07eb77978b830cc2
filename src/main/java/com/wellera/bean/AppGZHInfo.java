package com.wellera.bean;

/** The WeChat official account shown on the home page. */
public class AppGZHInfo {
    private String gzhName;
    private String qrCode;

    public String getGzhName() {
        return gzhName;
    }

    public String getQrCode() {
        return qrCode;
    }
}
