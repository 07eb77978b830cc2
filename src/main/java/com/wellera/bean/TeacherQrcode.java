/*
 * Read-only flags and QR data: isBuy and isShowBanzhuren are Strings, not booleans, and must be
 * compared as text. The banzhuren fields give a label title, a QR title, a QR image link and a
 * WeChat id, and gzhQrCode is a separate QR link.
 */
package com.wellera.bean;

/** What the pay success page shows: the head teacher's or the official account's QR code. */
public class TeacherQrcode {
    private String isBuy;
    private String isShowBanzhuren;
    private String banzhurenLabelTitle;
    private String banzhurenQrcodeTitle;
    private String banzhurenQrcodeUrl;
    private String banzhurenwx;
    private String gzhQrCode;

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsShowBanzhuren() {
        return isShowBanzhuren;
    }

    public String getBanzhurenLabelTitle() {
        return banzhurenLabelTitle;
    }

    public String getBanzhurenQrcodeTitle() {
        return banzhurenQrcodeTitle;
    }

    public String getBanzhurenQrcodeUrl() {
        return banzhurenQrcodeUrl;
    }

    public String getBanzhurenwx() {
        return banzhurenwx;
    }

    public String getGzhQrCode() {
        return gzhQrCode;
    }
}
