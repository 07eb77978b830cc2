// Stand-in for the Alibaba Cloud number-authentication (one-key login) SDK (not served here).
package com.mobile.auth.gatewayauth.model;

/** The JSON the token listeners receive: code, msg and, on success, token. */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
