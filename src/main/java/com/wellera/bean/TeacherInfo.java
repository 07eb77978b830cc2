/*
 * A read-only pair of Strings, qrcode and weixinhao, both null until filled by reflection.
 */
package com.wellera.bean;

/** The head teacher's WeChat card. */
public class TeacherInfo {
    private String qrcode;
    private String weixinhao;

    public String getQrcode() {
        return qrcode;
    }

    public String getWeixinhao() {
        return weixinhao;
    }
}
