/*
 * Runs WeChat sign-in, from the OAuth code to the app account. Tapping the login button sends a
 * SendAuth request to WeChat and polls every 500 ms until the shared wxAuthCode field is filled.
 * It then exchanges that code for an access token plus openid/unionid, fetches the WeChat profile,
 * and posts everything to the backend bind endpoint. The openId, unionId, headImgUrl and nickName
 * fields carry data between these callback stages, and each stage hops back onto handler before
 * starting the next. The backend reply either opens BindingWxActivity, or saves the account and
 * fetches home course data; a 1824 message then leads to MainActivity.
 */
package com.wellera.loginandregister;

import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.bean.Account;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.ToastUtils;
import com.wellera.view.DialogBuilder;
import com.wellera.settings.AppSettings;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：微信登录
 */
public class WxLoginActivity extends BaseActivity {   /**是否下线通知*/
    /**
     * Read from the "isOnline" intent extra, default false, in onCreate before setUpViews, which
     * uses it to decide whether to show the signed-in-elsewhere dialog.
     */
    private boolean isOnline;


    /** TextView，登录代表同意<<用户协议>>和<<隐私政策>>。 */
    private TextView agreementText;

    /** TextView，微信登录控件。 */
    private View loginButton;

    /**
     * 微信openIid、unionId、头像地址、昵称
     */
    private String openId;
    private String unionId;
    private String headImgUrl;
    private String nickName;

    /**
     * Static and assigned from wxApi in startWxLogin; bindThirdParty reads it for the WeChat API
     * level, so a bind must follow a call to startWxLogin.
     */
    public static IWXAPI wxLoginApi;

    /**
     * Set to "1" when WeChat login starts; sent as the "source" bind parameter and stored under
     * "source" after a successful bind.
     */
    public static String loginSource;

    private PrefsHelper prefs;
    /**
     * Replaced in requestAccessToken by the editor of a new PrefsHelper built with the same
     * arguments, so later writes in handleBindResponse and handleOtherMessage go through that
     * editor.
     */
    private PrefsHelper.PrefsEditor prefsEditor;

    private OneKeyLoginHelper thirdPartyLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_wx_login_layout);
        isOnline = getIntent().getBooleanExtra("isOnline",false);
        this.setUpViews();
        this.prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        // Shown on every creation; the click listener shows it again and blocks login while
        // "isFirstOpen" is still true.
        ShortMessageLoginActivity.showAgreementDialog(prefs, context);
    }


    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // When dark status bar text cannot be applied, the bar is instead colored black at alpha
        // 0x55.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * 初始化控件
     */
    private void setUpViews() {
        int privacyStart = 0, agreementStart = 0;
        // Only the confirm button is set, and it just hides the loading indicator.
        if (this.isOnline) {
            DialogBuilder.create(context).
                    //分别设置主/副消息
                            setContent("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER)
                    //设置按钮
                    .setPositiveButton("我知道了", (which, view) -> this.onOfflineDialogConfirm(which, view))
                    .show();
        }
        this.agreementText = findViewById(R.id.userpt_tv);
        this.loginButton = findViewById(R.id.wxlogin_tv);
        findViewById(R.id.bottom_layout);

        // Offsets include the opening bracket: "用户协议" is found at 7, so agreementStart is 6 and
        // the span 6..12 covers 《用户协议》; "隐私政策" is at 14, giving 13..19, the end of the
        // 19-character text.
        agreementStart = "登录代表同意《用户协议》和《隐私政策》".indexOf("用户协议") - 1;
        privacyStart = "登录代表同意《用户协议》和《隐私政策》".indexOf("隐私政策") - 1;
        SpannableString spannableString = new SpannableString("登录代表同意《用户协议》和《隐私政策》");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ShortMessageLoginActivity.openPrivacyPolicy(context);
            }
        };
        spannableString.setSpan(clickableSpan, agreementStart, agreementStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ShortMessageLoginActivity.openUserAgreement(context);
            }
        };
        spannableString.setSpan(clickableSpan, privacyStart, privacyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Recolors the bracketed range with the theme bar text color and turns underlining off, so
        // the links read as colored text.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                textPaint.setUnderlineText(false);
            }
        }, agreementStart, agreementStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                textPaint.setUnderlineText(false);
            }
        }, privacyStart, privacyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.agreementText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Only the WeChat button is wired to this listener here, so of the switch cases only
        // wxlogin_tv is reached from this screen.
        this.loginButton.setOnClickListener(clickListener);
    }

    private void onOfflineDialogConfirm(int which, View view) {
        hideLoading();

    }


    /**
     * 延时查询token
     */
    private Runnable checkLoginRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 500 ms while the code is empty; for example, a code that
            // arrives after 1.2 s is picked up on the fourth run, at 1.5 s.
            if (TextUtils.isEmpty(wxAuthCode)) {
                handler.postDelayed(this, 500);
            } else {
                requestAccessToken();
            }
        }
    };

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            // Missing key counts as a first open, so every login path is blocked until the
            // agreement flow stores false.
            final boolean isFirstOpen = prefs.getBoolean("isFirstOpen", true);
            if (isFirstOpen) {
                ShortMessageLoginActivity.showAgreementDialog(prefs, context);
                return;
            }
            switch (view.getId()) {
                case R.id.wxlogin_tv:
                    //微信登录
                    startWxLogin();
                    break;
                case R.id.btn_1:
                    //短信登录
                    startActivity(new Intent(context, ShortMessageLoginActivity.class));
                    break;
                case R.id.btn_2:
                    //密码登录
                    startActivity(new Intent(context, PassWordLoginActivity.class));
                    break;
                case R.id.btn_3:
                    //一键认证登录
                    thirdPartyLogin.startOneKeyLogin();
                    break;
            }
        }
    };

    public void startWxLogin() {
        WxLoginActivity.wxLoginApi = wxApi;
        // Without WeChat installed no request is sent and no polling starts; only a long toast is
        // shown.
        if (wxLoginApi.isWXAppInstalled()) {
            loginSource = "1";
            wxAuthPending = true;
            // Clearing the code makes the poll wait for the reply to this request rather than
            // reuse one from an earlier attempt.
            wxAuthCode = "";
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxLoginApi.sendReq(req);
            // Removing before posting keeps a single polling chain when the button is tapped more
            // than once.
            this.handler.removeCallbacks(this.checkLoginRunnable);
            this.handler.post(this.checkLoginRunnable);
        } else {
            ToastUtils.makeText(
                    this.context,
                    "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides any indicator still showing when the user comes back, for example from the WeChat
        // app.
        hideLoading();
    }

    public void requestAccessToken() {
        // Standard WeChat OAuth code-for-token exchange, using the app id, app secret and the code
        // gathered by the poll.
        final String url = App.wxApiUrl + "/sns/oauth2/access_token?appid=" + wxAppId + "&secret=" + wxAppSecret + "&code=" + wxAuthCode + "&grant_type=authorization_code";
        HttpUtils.get(context, logTag, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                if (response != null) {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        String access_token = resultJson.optString("access_token");
                        openId = resultJson.optString("openid");
                        unionId = resultJson.optString("unionid");
                        // The unionid is stored twice, through AppSettings and under the prefs key
                        // "WX_unionid"; optString yields "" when the field is absent.
                        AppSettings.getInstance().saveUnionId(context, unionId);
                        //保存unionid
                        PrefsHelper unionPrefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
                        prefsEditor = unionPrefs.edit();
                        prefsEditor.putString("WX_unionid", unionId);
                        prefsEditor.apply();
                        // The next request is started from handler, outside the network callback.
                        handler.post(() -> {
                            onTokenReceived(access_token);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // 不记录带 secret 和 code 的查询参数
                    LogUtils.error("返回字符串为空", url.substring(0, url.indexOf('?')));
                }
            }

            private void onTokenReceived(String access_token) {
                // Passes the openId field, which handleResponse set just before posting.
                requestUserInfo(access_token, openId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void requestUserInfo(String access_token, String openid) {
        final String url = App.wxApiUrl + "/sns/userinfo?access_token=" + access_token
                + "&openid=" + openid;
        HttpUtils.get(context, this.logTag, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        // getString throws when headimgurl or nickname is missing; the catch below
                        // only prints it, so the chain stops and no bind is attempted.
                        headImgUrl = resultJson.getString("headimgurl");
                        nickName = resultJson.getString("nickname");
                        AppSettings.getInstance().saveWxUserInfo(context, openid, nickName, headImgUrl);
                        handler.post(() -> {
                            onUserInfoReceived(openid);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // 不记录带 access_token 的查询参数
                    LogUtils.error("返回字符串为空", url.substring(0, url.indexOf('?')));
                }

            }

            private void onUserInfoReceived(String openid) {
                // unionId is the field filled in the token step, so this must run after
                // requestAccessToken's response.
                bindThirdParty(loginSource, openid, unionId, headImgUrl, nickName);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    private void bindThirdParty(final String source, final String openid, final String unionid,
                                final String headimgurl, final String nick) {
        // Dismissed by handleBindResponse or onNetworkError, whichever the request ends in.
        this.showLoading("页面加载中，请稍候..", true);
        HashMap params = BaseParamsBuilder.build(this);
        params.put("market", App.channel);
        params.put("source", source);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("headimage", headimgurl);
        // The nickname is sent Base64 encoded with NO_WRAP, so the value has no line breaks.
        params.put("nickname", Base64.encodeToString(nick.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        // Throws if wxLoginApi is still null, which is why startWxLogin must run first.
        params.put("weixin_version", String.valueOf(wxLoginApi.getWXAppSupportAPI()));
        HttpUtils.post(context, this.logTag, App.baseUrl + "/bindThird/thirdauth",
                "【登录_注册】微信登录", params,
                response -> this.handleBindResponse(openid, unionid, headimgurl, nick, source, response),
                e -> this.onNetworkError(e)
        );
    }

    private void handleBindResponse(final String openid, final String unionid,
                                    final String headimgurl, final String nick,
                                    final String source, final String response) {
        this.hideLoading();
        try {
            final JSONObject resultJson = new JSONObject(response);
            final String errmsg = resultJson.optString("errmsg");
            // errcode is compared as the string "-1" and checked first, so it wins even when
            // errmsg is "ok"; the account then has to be bound in BindingWxActivity.
            if ("-1".equals(resultJson.optString("errcode"))) {
                Intent intent = new Intent(context, BindingWxActivity.class);
                intent.putExtra("openid", openid);
                intent.putExtra("unionid", unionid);
                intent.putExtra("headimgurl", headimgurl);
                intent.putExtra("nick", nick);
                // Started with request code 0.
                startActivityForResult(intent, 0);
            } else if ("ok".equals(errmsg)) {
                // The whole reply object is mapped onto Account, so the account fields sit at the
                // top level of the JSON.
                Account account = new Gson().fromJson(resultJson.toString(), Account.class);
                App.saveAccount(context, account);
                // hasUpdate is reset to false and that same value is stored under "isTryLogin".
                App.hasUpdate = false;
                this.prefsEditor.putBoolean("isTryLogin", App.hasUpdate);
                this.prefsEditor.putBoolean("login_state", true);
                this.prefsEditor.putBoolean("weixinlogin", true);
                this.prefsEditor.putString("account_user", account.getUsername());
                this.prefsEditor.putString("account_pwd", account.getPwd());
                this.prefsEditor.putString("source", source);
                this.prefsEditor.putString("openid", openid);
                this.prefsEditor.putString("unionid", unionid);
                this.prefsEditor.putBoolean("is_checked", true);
                this.prefsEditor.putString("sessionid", account.getSessionid());
                this.prefsEditor.putString("isNewRegister", account.getIsNewRegister());
                this.prefsEditor.apply();
                // Gets handler so the course result can come back as a message;
                // handleOtherMessage's 1824 case expects a HomeSelectCourse in msg.obj.
                ShortMessageLoginActivity.fetchHomeCourse(context, handler);
            } else {
                // optInt returns 0 when errcode is missing or not numeric, so such replies get the
                // prefixed toast; only 40002 shows errmsg alone.
                if (resultJson.optInt("errcode") == 40002) {
                    ToastUtils.makeText(this.context, errmsg, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(
                            this.context,
                            "跳转页面失败，错误码：" + errmsg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the indicator shown by bindThirdParty and reports the failure with a string resource.
     */
    private void onNetworkError(VolleyError e) {
        this.hideLoading();
        this.showToastById(R.string.network_error);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // A null payload leaves the screen as it is; otherwise the course is saved as JSON
            // under "App_category" before MainActivity is opened with it.
            case 1824:
                HomeSelectCourse homeCourse = (HomeSelectCourse) msg.obj;
                if (homeCourse != null) {
                    prefsEditor.putString("App_category", new Gson().toJson(homeCourse));
                    prefsEditor.apply();
                    this.startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", homeCourse));
                }
                break;
            default:
                // Every other message code is left to BaseActivity.
                super.handleOtherMessage(msg);
                break;
        }
    }
}
