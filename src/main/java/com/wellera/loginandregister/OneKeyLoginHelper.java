/*
 * Runs a one-tap phone-number login: it sets up the phone-number auth SDK, shows its authorization
 * page, and turns the token the SDK returns into a logged-in app account through up to two server
 * calls. The constructor runs initAuthHelper, which registers the token listener, starts a
 * pre-login with a 3000 ms timeout and applies the page UI; startOneKeyLogin then asks the SDK for
 * a token. A token is kept in the token field and triggers loginByUuid; when that reply lacks a
 * usable account, or carries errcode 30001, registerByLocalMobile sends the stored token to a
 * second endpoint. Both reply handlers save the account, derive a default nickname, close the auth
 * page, and either open the binding screen or persist the session and fetch home courses. Server
 * error codes and network errors hide the loading indicator and fall back with a toast suggesting
 * another login method.
 */
package com.wellera.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.Account;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.ConfigUtils;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to one BaseActivity, which it uses for loading indicators, toasts, activity
 * starts and UI-thread posting throughout the login flow.
 */
public class OneKeyLoginHelper {
    /**
     * Static flag read by onTokenFailed; while it is true, token failures only hide the loading
     * indicator and skip parsing and the onLoginFailed hook.
     */
    public static boolean isAuthCancelled;
    private BaseActivity activity;
    private Context context;

    /**
     * SDK instance obtained in initAuthHelper; it stays null if the activity was null, and most
     * later methods dereference it without checking.
     */
    private PhoneNumberAuthHelper authHelper;
    private TokenResultListener tokenListener;
    /**
     * Login token from the last successful token callback, kept so registerByLocalMobile can send
     * it if the uuid login does not yield an account.
     */
    private String token;
    /**
     * Records whether the accelerateLoginPage pre-login reported success; it is set only from the
     * pre-login callbacks.
     */
    private boolean isPreLoginSucceeded = false;

    /**
     * The same activity object serves as both the BaseActivity and the Context, so SDK setup and
     * every request use the activity context.
     */
    public OneKeyLoginHelper(BaseActivity baseActivity) {
        activity = baseActivity;
        context = activity;
        initAuthHelper();
    }

    /**
     * Shared exit path for failed logins: a fixed toast asking the user to try another method,
     * plus hiding the loading indicator.
     */
    public void fallbackToOtherLogin() {
        ToastUtils.makeText(context, "获取营业商信息失败，请尝试其他方式登录！", Toast.LENGTH_SHORT).show();
        activity.hideLoading();
    }

    /**
     * Parses the SDK's JSON result with fastjson; a parse error only prints a stack trace and
     * leaves tokenRet null, so nothing further happens.
     */
    public void handleTokenSuccess(String ret) {
        activity.hideLoading();
        TokenRet tokenRet = null;
        try {
            tokenRet = JSON.parseObject(ret, TokenRet.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A result whose code is 600001 is ignored; any other parsed code stores the token, hides
        // the SDK's own loading state and starts the uuid login.
        if (tokenRet != null && !"600001".equals(tokenRet.getCode())) {
            token = tokenRet.getToken();
            authHelper.hideLoginLoading();
            // The server request and its loading dialog are started on the UI thread, because the
            // SDK callback may arrive on another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginByUuid();
                }
            });
        }
    }

    /**
     * Calls getLoginToken with a 3000 ms timeout only when the helper exists and the SDK reports a
     * usable environment; otherwise it falls back at once. The result arrives in tokenListener,
     * not as a return value.
     */
    public void startOneKeyLogin() {
        if (authHelper != null && authHelper.checkEnvAvailable()) {
            authHelper.getLoginToken(context, 3000);
        } else {
            fallbackToOtherLogin();
        }
    }

    private void initAuthHelper() {
        if (activity == null) {
            LogUtils.error("VolleyHttpUtil", "baseActivity is null，一键登录参数错误---------");
            return;
        }
        // Token callbacks for the whole login; success hands off to handleTokenSuccess, while
        // failure hides both loading indicators and reports the parsed code and message to
        // onLoginFailed.
        tokenListener = new TokenResultListener() {

            @Override
            public void onTokenSuccess(final String ret) {
                // 返回结果中含登录 token，不写入日志
                LogUtils.debug("VolleyHttpUtil", "onTokenSuccess");
                handleTokenSuccess(ret);
            }

            @Override
            public void onTokenFailed(final String ret) {
                LogUtils.debug("VolleyHttpUtil", "onTokenFailed 一键登录失败返回结果 ret:" + ret);
                activity.hideLoading();
                // Returning here also skips authHelper.hideLoginLoading, so only the activity's
                // own indicator is hidden in this case.
                if (isAuthCancelled) {
                    return;
                }
                TokenRet tokenRet = null;
                try {
                    tokenRet = JSON.parseObject(ret, TokenRet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authHelper.hideLoginLoading();
                if (tokenRet != null) {
                    onLoginFailed(tokenRet.getCode(), tokenRet.getMsg());
                }

            }
        };
        // The listener must exist before this call because the SDK receives it here; the SDK key
        // and logging are set before any pre-login or token request.
        authHelper = PhoneNumberAuthHelper.getInstance(context, tokenListener);
        authHelper.setAuthSDKInfo(context.getString(R.string.ali_pass_word));
        authHelper.getReporter().setLoggerEnable(true);

        // Pre-login with a 3000 ms timeout; each outcome sets isPreLoginSucceeded and then calls
        // the matching empty hook with the vendor string and, on failure, the raw result.
        authHelper.accelerateLoginPage(3000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(final String vendor) {
                LogUtils.debug("VolleyHttpUtil", "accelerateLoginPage--onTokenSuccess:" + vendor);
                isPreLoginSucceeded = true;
                onPreLoginSuccess(vendor);
            }

            @Override
            public void onTokenFailed(final String vendor, final String ret) {
                LogUtils.debug("VolleyHttpUtil", "accelerateLoginPage--onTokenFailed:" + vendor + ",ret：" + ret);
                isPreLoginSucceeded = false;
                onPreLoginFailed(vendor, ret);

            }
        });
        // The UI config is applied during setup, so it is in place before startOneKeyLogin can
        // open the authorization page.
        configAuthUi();
    }


    private void configAuthUi() {
        // Clears earlier custom XML and view registrations first, so they do not add up when the
        // SDK instance is set up more than once.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        AuthUIConfig.Builder builder;
        // Sensor portrait by default, but on API 26 the auth page uses SCREEN_ORIENTATION_BEHIND;
        // both page configs below take this value.
        int authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        // Both agreement links end with type=2 once the suffix is appended, e.g. baseUrl +
        // "/userInfo/getPrivacyAgreement?type=2".
        String userAgreement = App.baseUrl + "/userInfo/getRegisterAgreement?type=";
        String privacyAgreement = App.baseUrl + "/userInfo/getPrivacyAgreement?type=";
        userAgreement += "2";
        privacyAgreement += "2";

        builder = new AuthUIConfig.Builder()
                .setNavReturnImgPath("toback")
                .setLogBtnBackgroundPath("com_getshortok_btn_layerlist")
                .setLogBtnMarginLeftAndRight(68)
                .setNumFieldOffsetY(160)
                .setSloganOffsetY(236)
                .setSloganTextSize(14)
                .setLogBtnHeight(45)
                .setLogBtnWidth(220)
                .setNumberColor(ContextCompat.getColor(context, R.color.g222222))
                .setLogBtnTextSize(17)
                .setNumberSize(24)
                //状态栏背景色
                .setStatusBarColor(Color.TRANSPARENT)
                //导航栏背景色
                .setNavColor(ContextCompat.getColor(context, R.color.theme_bar_other_title))
                .setLogBtnText("本机号码一键登录")
                .setNavText("")
                .setStatusBarUIFlag(1)
                .setLightColor(true)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setCheckboxHidden(false)
                .setCheckedImgPath("login_xieyi_high")
                .setUncheckedImgPath("login_xieyi_normal")
                .setPrivacyState(false)
                .setPrivacyMargin(68)
                .setPrivacyBefore("登录即代表同意")
                .setPrivacyOffsetY(342)
                .setVendorPrivacyPrefix("『")
                .setVendorPrivacySuffix("』")
                .setAppPrivacyOne("「用户协议」", userAgreement)
                .setAppPrivacyTwo("「隐私政策」", privacyAgreement)
                .setAppPrivacyColor(ContextCompat.getColor(context, R.color.g222222), ContextCompat.getColor(context, R.color.theme_bar_title))
                .setLogoImgPath("applog")
                .setScreenOrientation(authPageOrientation)
                .setSwitchAccHidden(true);

        AuthUIConfig uiConfig = builder.create();

        // The package name is a fixed literal, so the comparison below always selects the first
        // branch.
        String appPackage = "com.wellera";

        // 非 com.prisavan 包时使用授权页自带的"其他方式登录"按钮，否则使用自定义布局
        if (!appPackage.equals("com.prisavan")) {
            // Registers a custom view under the "switchch_acc_tv" key whose click handler closes
            // the auth page through quitAuthPage.
            authHelper.addAuthRegistViewConfig("switchch_acc_tv", new AuthRegisterViewConfig.Builder()
                    .setRootViewId(0)
                    .setCustomInterface(this::quitAuthPage)
                    .build());
            // uiConfig is replaced by a second configuration built from scratch, with 《》 brackets
            // around the privacy names, visible "其他方式登录" switch text, and the privacy block offset
            // from the bottom by 32.
            uiConfig = new AuthUIConfig.Builder()
                    .setAppPrivacyOne("《用户协议》", userAgreement)
                    .setAppPrivacyTwo("《隐私政策》", privacyAgreement)
                    .setAppPrivacyColor(ContextCompat.getColor(context, R.color.g222222), ContextCompat.getColor(context, R.color.theme_bar_title))
                    .setPrivacyState(false)
                    .setCheckboxHidden(false)
                    .setCheckedImgPath("login_xieyi_high")
                    .setUncheckedImgPath("login_xieyi_normal")
                    .setNavReturnImgPath("toback")
                    .setPrivacyMargin(68)
                    .setPrivacyBefore("登录即代表同意")
                    .setLogBtnBackgroundPath("com_getshortok_btn_layerlist")
                    .setLogBtnMarginLeftAndRight(68)
                    .setPrivacyOffsetY_B(32)
                    .setLogBtnHeight(60)
                    .setSloganText("")
                    .setNumFieldOffsetY(160)
                    .setSloganOffsetY(250)
                    .setSloganTextSize(14)
                    .setSwitchAccTextColor(Color.parseColor("#bbbbbb"))
                    .setSwitchAccText("其他方式登录")
                    .setLogBtnHeight(45)
                    .setLogBtnWidth(220)
                    .setSwitchAccTextSize(13)
                    .setSwitchAccTextColor(ContextCompat.getColor(context, R.color.g222222))
                    .setNumberColor(ContextCompat.getColor(context, R.color.g222222))
                    .setLogBtnTextSize(17)
                    .setNumberSize(24)
                    //状态栏背景色
                    .setStatusBarColor(Color.TRANSPARENT)
                    //导航栏背景色
                    .setNavColor(ContextCompat.getColor(context, R.color.theme_bar_other_title))
                    .setLogBtnText("本机号码一键登录")
                    .setNavText("")
                    .setStatusBarUIFlag(1)
                    .setLightColor(true)
                    .setAuthPageActIn("in_activity", "out_activity")
                    .setAuthPageActOut("in_activity", "out_activity")
                    .setVendorPrivacyPrefix("《")
                    .setVendorPrivacySuffix("》")
                    .setLogoImgPath("applog")
                    .setScreenOrientation(authPageOrientation)
                    .create();
        } else {
            // In this branch the first builder's config is kept and a custom XML layout with three
            // login buttons is added instead.
            configOtherLoginButtons();
        }

        // Whichever config the branch chose is the one the SDK uses for the authorization page.
        authHelper.setAuthUIConfig(uiConfig);
    }


    /**
     * Matches the custom-interface callback shape; the Context argument is not used.
     */
    private void quitAuthPage(Context context) {
        authHelper.quitLoginPage();
    }

    /**
     * Adds the layout_other_login layout to the auth page; the delegate wires its three buttons
     * once the SDK inflates the view.
     */
    private void configOtherLoginButtons() {
        AbstractPnsViewDelegate delegate = new AbstractPnsViewDelegate() {
            @Override
            public void onViewCreated(View view) {
                View wxButton = findViewById(R.id.btn_1);
                // When ConfigUtils.checkFlag(0, false) is true, btn_1 is hidden; its click
                // listener is still attached.
                if (ConfigUtils.checkFlag(0, false)) {
                    wxButton.setVisibility(View.GONE);
                }
                wxButton.setOnClickListener(this::openWxLogin);
                findViewById(R.id.btn_2).setOnClickListener(this::openShortMessageLogin);
                findViewById(R.id.btn_3).setOnClickListener(this::openPassWordLogin);

            }

            private void openWxLogin(View view) {
                activity.startActivity(new Intent(context, WxLoginActivity.class));
            }

            private void openShortMessageLogin(View view) {
                activity.startActivity(new Intent(context, ShortMessageLoginActivity.class));
            }

            private void openPassWordLogin(View view) {
                activity.startActivity(new Intent(context, PassWordLoginActivity.class));
            }
        };

        // The layout and its delegate are bound together here, so the button wiring runs only for
        // this layout.
        AuthRegisterXmlConfig xmlConfig = new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.layout_other_login, delegate).build();

        authHelper.addAuthRegisterXmlConfig(xmlConfig);
    }


    /**
     * Register-or-login request that sends the SDK token as AccessToken, together with channel,
     * IP, device id and device details.
     */
    private void registerByLocalMobile(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("AccessToken", token);
        params.put("platform", "android");
        params.put("from", "androidapp");
        params.put("market", App.channel);
        params.put("projecttype", "3");
        params.put("ip", NetworkUtils.getIp());
        params.put("uuid", App.getDeviceId(context));
        // E.g. release "13" gives "Android 13", and brand and model are joined with a single
        // space.
        String dOsVersion = String.format("Android %s", Build.VERSION.RELEASE);
        final String dMobileType = String.format("%s %s", Build.BRAND, Build.MODEL);
        params.put("mobiletype", dMobileType);
        params.put("mobileos", dOsVersion);
        params.put("resolution", BaseParamsBuilder.resolution(context));
        params.put("networkmode", BaseParamsBuilder.networkMode(context));
        params.put("app_name", context.getString(R.string.app_name));
        PackageManager packageManager = context.getPackageManager();
        // "1.0.0" is kept when the package info lookup throws.
        String app_version = "1.0.0";
        try {
            app_version = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("app_version", app_version);
        // Build number is the text after the last dot: "2.3.15" gives "15"; with no dot,
        // lastIndexOf returns -1 and the whole version is used.
        params.put("app_build", app_version.substring(app_version.lastIndexOf(".") + 1));
        // Shows loading before the request; both response handlers hide it first.
        activity.showLoadingDefault(true);

        String url = App.baseUrl + "/userInfo/getLocalMobileAndRegister";
        HttpUtils.request(context, this.getClass().getSimpleName(), url,
                "【登录_注册】本机号码一键登录或注册", params, this::handleLocalLoginResponse, this::onLocalLoginError);
    }

    /**
     * Errcode 0 saves the account; any other errcode shows the server's errmsg and falls back. A
     * JSONException, including a missing errcode, is only printed.
     */
    private void handleLocalLoginResponse(String response) {
        activity.hideLoading();
        try {
            JSONObject json = new JSONObject(response);
            int errCode = json.getInt("errcode");
            if (errCode == 0) {
                Account account = new Gson().fromJson(json.toString(), Account.class);
                App.saveAccount(context,account);
                // Default nickname from the uid: "1234567890" (length 10) gives "考友567890", while
                // "12345" gives "考友12345".
                if (TextUtils.isEmpty(App.getAccount(context).getNickname())) {
                    if (App.getAccount(context).getUid().length() > 6) {
                        App.getAccount(context).setNickname("考友" + App.getAccount(context).getUid().substring(App.getAccount(context).getUid().length() - 6));
                    } else {
                        App.getAccount(context).setNickname("考友" + App.getAccount(context).getUid());
                    }
                }

                // optInt yields 0 when isBindWx is absent, so an absent field counts the same as
                // 0.
                int isBindWx = json.optInt("isBindWx");
                // The auth page is closed before either next screen is opened.
                closeLoginPage();

                // With isBindWx 0, not the main app package and flag 0 unset,
                // AuthBindingWxActivity receives the raw account JSON; otherwise the session is
                // persisted and home courses are fetched.
                if (isBindWx == 0 && !MainActivity.isMainAppPackage() && !ConfigUtils.checkFlagValue(0)) {
                    context.startActivity(new Intent(context, AuthBindingWxActivity.class).putExtra("accountStr", json.toString())
                            .putExtra("isLoginAuth", true));
                } else {
                    saveAccountAndLogin(json.toString(), activity.handler, context);
                }
            } else {
                String errMsg = json.optString("errmsg");
                ToastUtils.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                fallbackToOtherLogin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failure: generic network-error toast, then the shared fallback toast.
     */
    private void onLocalLoginError(VolleyError error) {
        activity.hideLoading();
        activity.showToastById(R.string.network_error);
        fallbackToOtherLogin();
    }

    /**
     * First server step after the SDK token: it logs in by device parameters from
     * BaseParamsBuilder, and the token is sent only if registration follows.
     */
    private void loginByUuid() {
        Map<String, String> params = new HashMap<>();
        params.put("projecttype", "0");
        params.put("from", "androidapp");
        params.putAll(BaseParamsBuilder.buildParams(context));
        activity.showLoadingDefault(true);
        String url = App.baseUrl + "/userInfo/getLocalMobileAndRegisterByUuid";
        HttpUtils.request(context, this.getClass().getSimpleName(), url,
                "【登录_注册】根据uuid一键登录或注册", params, this::handleUuidLoginResponse, this::onUuidLoginError);
    }

    /**
     * A reply with errcode 0 counts as a login only when uid and sessionid are both non-null;
     * otherwise it falls through to registering with the stored token.
     */
    private void handleUuidLoginResponse(String response) {
        activity.hideLoading();
        try {
            JSONObject json = new JSONObject(response);
            int errCode = json.getInt("errcode");
            if (errCode == 0) {
                Account account = new Gson().fromJson(json.toString(), Account.class);
                if (account != null && account.getUid() != null && account.getSessionid() != null) {
                    App.saveAccount(context,account);
                    if (TextUtils.isEmpty(App.getAccount(context).getNickname())) {
                        if (App.getAccount(context).getUid().length() > 6) {
                            App.getAccount(context).setNickname("考友" + App.getAccount(context).getUid().substring(App.getAccount(context).getUid().length() - 6));
                        } else {
                            App.getAccount(context).setNickname("考友" + App.getAccount(context).getUid());
                        }
                    }

                    int isBindWx = json.optInt("isBindWx");
                    closeLoginPage();

                    if (isBindWx == 0 && !MainActivity.isMainAppPackage() && !ConfigUtils.checkFlagValue(0)) {
                        context.startActivity(new Intent(context, AuthBindingWxActivity.class)
                                .putExtra("accountStr", json.toString()).putExtra("isLoginAuth", true));
                    } else {
                        saveAccountAndLogin(json.toString(), activity.handler, context);
                    }

                } else {
                    registerByLocalMobile(token);
                }
            } else if (errCode == 30001) {
                // Errcode 30001 also leads to registerByLocalMobile with the stored token, not to
                // an error toast.
                registerByLocalMobile(token);
            } else {
                String errMsg = json.optString("errmsg");
                ToastUtils.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                fallbackToOtherLogin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUuidLoginError(VolleyError error) {
        activity.hideLoading();
        activity.showToastById(R.string.network_error);
        fallbackToOtherLogin();
    }

    private void quitLoginPage() {
        authHelper.quitLoginPage();
    }

    /**
     * Posts the SDK quitLoginPage call to the UI thread, because the reply handlers call it from
     * network callbacks.
     */
    public void closeLoginPage() {
        activity.runOnUiThread(this::quitLoginPage);
    }

    /**
     * Public, non-final empty hooks, called from the SDK callbacks; a subclass can override them
     * to react to pre-login and token results.
     */
    public void onPreLoginSuccess(String ret) {

    }

    public void onLoginFailed(String code, String msg) {

    }

    public void onPreLoginFailed(String ret, String tokenRet) {

    }

    /**
     * Parses the response again into a new Account and writes the login state to preferences;
     * apply() stores it asynchronously, so later reads in this process see the editor's values.
     */
    private void saveAccountAndLogin(String response, Handler handler, Context context) {
        Account account = new Gson().fromJson(response, Account.class);
        PrefsHelper.PrefsEditor editor = new PrefsHelper(context, null, Context.MODE_PRIVATE).edit();
        editor.putBoolean("login_state", true);
        App.saveAccount(context,account);
        App.hasUpdate = false;
        // hasUpdate is reset just above, so isTryLogin is always stored as false.
        editor.putBoolean("isTryLogin", App.hasUpdate);
        editor.putString("app_account", response);
        editor.putString("account_user", account.getUsername());
        editor.putString("account_pwd", account.getPwd());
        editor.putString("sessionid", account.getSessionid());
        editor.putString("isNewRegister", account.getIsNewRegister());
        editor.apply();
        // Runs after the preferences are written, so the home-course fetch starts with the new
        // session already saved.
        ShortMessageLoginActivity.fetchHomeCourse(context, handler);
    }

}
