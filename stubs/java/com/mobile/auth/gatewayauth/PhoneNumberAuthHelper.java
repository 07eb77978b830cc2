// Stand-in for the Alibaba Cloud number-authentication (one-key login) SDK (not served here).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

/**
 * Answers as a phone without a SIM card does (code 600007), unless a test hands it the token the
 * carrier would give through {@link #setSimulatedToken}. Listeners are called on the main thread.
 */
public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private static String simulatedToken;

    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener tokenListener;
    private String authSDKInfo;
    private AuthUIConfig authUIConfig;

    /** For tests: the token a phone with a SIM would get; null (the default) means no SIM. */
    public static void setSimulatedToken(String token) {
        simulatedToken = token;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null)
            instance = new PhoneNumberAuthHelper();
        instance.tokenListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public boolean checkEnvAvailable() {
        return simulatedToken != null;
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        final String token = simulatedToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null)
                listener.onTokenSuccess("CMCC");
            else
                listener.onTokenFailed("", noSim());
        });
    }

    /** Shows the authorization page (600001), then hands over the token (600000). */
    public void getLoginToken(Context context, int timeout) {
        final String token = simulatedToken;
        final TokenResultListener listener = tokenListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                listener.onTokenFailed(noSim());
                return;
            }
            listener.onTokenSuccess(result("600001", "唤起授权页成功", null));
            listener.onTokenSuccess(result("600000", "获取token成功", token));
        });
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    private static String noSim() {
        return result("600007", "未检测到sim卡", null);
    }

    private static String result(String code, String msg, String token) {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", msg);
        if (token != null)
            ret.put("token", token);
        return ret.toJSONString();
    }
}
