/*
 * Read-only settings data: telNum, nickName and email as Strings, and isBind as a boolean that
 * reads false when unset.
 */
package com.wellera.bean;

/** The settings screen's user info. */
public class SetUpInfo {
    private String telNum;
    private String nickName;
    private String email;
    private boolean isBind;

    public String getTelNum() {
        return telNum;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isIsBind() {
        return isBind;
    }
}
