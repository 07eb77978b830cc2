package com.wellera.bean;

/** A bank the user can withdraw to. */
public class UnionPay {
    private String bankcode;
    private String bankname;
    private String icon;

    public String getBankcode() {
        return bankcode;
    }

    public String getBankname() {
        return bankname;
    }

    public String getIcon() {
        return icon;
    }
}
