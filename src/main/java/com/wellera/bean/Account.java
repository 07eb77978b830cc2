/*
 * Holds the signed-in user's fields as parsed from the login reply. uid and sessionid have getters
 * only; requests send them to identify the user. Editable profile fields have both getter and
 * setter. validay, address, newAddress and cardType are write-only here, while pwd, tel,
 * isNewRegister and balance are read-only.
 */
package com.wellera.bean;

import java.io.Serializable;

/** The signed-in user as the login replies give it; kept in prefs by App.saveAccount. */
public class Account implements Serializable {
    private String uid;
    private String sessionid;
    private String username;
    private String pwd;
    private String nickname;
    private String icon;
    private String sex;
    private String level;
    private String validay;
    private String address;
    private String newAddress;
    private String cardType;
    private String tel;
    private String isNewRegister;
    /**
     * balance is the only numeric field, and it holds 0.0 until a value is parsed into it.
     */
    private double balance;

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setValiday(String validay) {
        this.validay = validay;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTel() {
        return tel;
    }

    public String getIsNewRegister() {
        return isNewRegister;
    }

    public double getBalance() {
        return balance;
    }
}
