/*
 * Read-only bean of the user's withdrawal account. Its five string fields, including the bind flag
 * and the withdrawable amount, have getters only and are filled by reflection-based parsing.
 */
package com.wellera.bean;

/** The withdrawal account info of the user. */
public class AccountUserMessage {
    private String isBind;
    private String nickName;
    private String headImg;
    private String idCardNo;
    private String withdrawalsamount;

    public String getIsBind() {
        return isBind;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getWithdrawalsamount() {
        return withdrawalsamount;
    }
}
