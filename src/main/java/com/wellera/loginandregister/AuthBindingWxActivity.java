/*
 * Binds a WeChat account to the current user. A tap sends a WeChat auth request through the
 * inherited wxApi, then a 500 ms poll waits for the inherited wxAuthCode to become non-empty.
 * After that, chained HTTP calls trade the code for an access token, fetch the WeChat profile and
 * post the binding to the backend. On success, the account JSON passed in as "accountStr" is saved
 * as the logged-in account and the home course is requested. Message 1824 then caches the course
 * and opens MainActivity.
 */
package com.wellera.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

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
import com.wellera.view.ToastUtils;
import com.wellera.settings.AppSettings;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:绑定微信页面
 */

public class AuthBindingWxActivity extends BaseActivity implements View.OnClickListener {
    /**
     * bindSource is set to "1" on the bind tap and later sent as "source"; accountStr is account
     * JSON that is stored only after a successful bind.
     */
    private String bindSource, accountStr;
    /**
     * When true, onBackPressed starts one-key login before the screen closes.
     */
    private boolean isLoginAuth;
    private PrefsHelper prefsHelper;
    private OneKeyLoginHelper oneKeyLoginHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_binding_wx);
        // Mode 0 matches Context.MODE_PRIVATE.
        prefsHelper = new PrefsHelper(context, null, 0);
        bindClickListeners ();
        readIntentExtras (getIntent ());
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            accountStr = intent.getStringExtra ("accountStr");
            isLoginAuth = intent.getBooleanExtra ("isLoginAuth", false);
            if (isLoginAuth) {
                oneKeyLoginHelper = new OneKeyLoginHelper (this);
            }
        }
    }

    private void bindClickListeners() {
        findViewById (R.id.bd_wx_tv).setOnClickListener (this);
        findViewById (R.id.gobcak_iv).setOnClickListener (this);
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar ();
        if (!PermissionUtils.setStatusBarDarkTheme (this, true)) {
            PermissionUtils.setStatusBarColor (this, 1426063360);
        }
    }

    @Override
    public void onBackPressed() {
        if (oneKeyLoginHelper != null) {
            oneKeyLoginHelper.startOneKeyLogin ();
        }
        super.onBackPressed ();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId ()) {
            case R.id.bd_wx_tv: //绑定微信
                if (wxApi.isWXAppInstalled ()) {
                    bindSource = "1";
                    // The pending flag is set and the old code cleared before the request, so the
                    // poll moves on only once a new code is written.
                    wxAuthPending = true;
                    wxAuthCode = "";
                    SendAuth.Req req = new SendAuth.Req ();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo";
                    wxApi.sendReq (req);
                    // Removing first keeps repeated taps from running two poll loops at once.
                    handler.removeCallbacks (pollWxAuthRunnable);
                    handler.post (pollWxAuthRunnable);
                } else {
                    ToastUtils.makeText (context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show ();
                }
                break;
            case R.id.gobcak_iv: //返回
                onBackPressed ();
                break;
        }
    }

    private Runnable pollWxAuthRunnable = new Runnable () {
        @Override
        public void run() {
            // Re-posts itself every 500 ms until a code appears, then starts the token exchange
            // exactly once.
            if (TextUtils.isEmpty (wxAuthCode)) {
                handler.postDelayed (this, 500);
            } else {
                requestAccessToken ();
            }
        }
    };

    private void requestAccessToken() {
        showLoadingDefault (false);
        // This is the OAuth code-for-token call, built from the inherited app id, app secret and
        // the received code.
        String accessTokenUrl = App.wxApiUrl + "/sns/oauth2/access_token?appid="
                + wxAppId + "&secret=" + wxAppSecret + "&code=" + wxAuthCode + "&grant_type=authorization_code";

        HttpUtils.get (context, logTag, accessTokenUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject (response);
                        // optString returns an empty string for a missing key, so a failed
                        // exchange carries empty values forward.
                        final String token = obj.optString ("access_token");
                        final String unionid = obj.optString ("unionid");
                        // The unionid is saved before the profile request and whether or not it is
                        // empty.
                        AppSettings.getInstance ().saveUnionId (context, unionid);
                        // Posts to the activity handler so the profile request starts from that
                        // handler's thread.
                        handler.post (new Runnable () {
                            @Override
                            public void run() {
                                fetchWxUserInfo (token, obj.optString ("openid"), unionid);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }
                } else {
                    LogUtils.error ("返回字符串为空", App.wxApiUrl + "/sns/oauth2/access_token");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleBindError (error);

            }
        });
    }

    private void fetchWxUserInfo(String token, final String openId, final String unionId) {
        String userInfoUrl = App.wxApiUrl + "/sns/userinfo?access_token="
                + token + "&openid=" + openId;
        HttpUtils.get (context, logTag, userInfoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject (response);
                        handler.post (new Runnable () {
                            @Override
                            public void run() {
                                // Merges this response's avatar and nickname with the openid and
                                // unionid passed into this method.
                                bindWxAccount (bindSource, openId, unionId
                                        , obj.optString ("headimgurl")
                                        , obj.optString ("nickname"));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }
                } else {
                    LogUtils.error ("返回字符串为空", App.wxApiUrl + "/sns/userinfo");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleBindError (error);

            }
        });
        // This runs right after the profile request is queued, not when its response arrives.
        wxAuthPending = false;
    }


    //绑定微信账号
    private void bindWxAccount(final String source, final String openid, final String unionid
            , final String headImage, final String nickname) {
        String url = App.baseUrl + "/bindThird/bindingWXnuser";
        HashMap<String, String> params = BaseParamsBuilder.build (this);
        params.put ("source", source);
        params.put ("openid", openid);
        params.put ("unionid", unionid);
        params.put ("headimage", headImage);
        params.put ("uid", App.getAccount (context).getUid ());
        params.put ("sessionid", App.getAccount (context).getSessionid ());
        params.put ("appid", wxAppId);
        // The nickname is encoded to ISO-8859-1 bytes and then Base64 with NO_WRAP, so the
        // parameter has no line breaks.
        params.put ("wx_nickname", Base64.encodeToString (nickname.getBytes (StandardCharsets.ISO_8859_1)
                , Base64.NO_WRAP));
        params.put ("from", "androidapp");
        params.put ("ip", NetworkUtils.getIpAddress ());
        params.put ("weixin_version", String.valueOf (wxApi.getWXAppSupportAPI ()));
        HttpUtils.post (context, logTag, url, "【登录_注册】绑定云学账号_无短信验证", params,
                this::handleBindResponse, this::handleBindError);
    }

    private void handleBindResponse(String response) {
        hideLoading ();
        try {
            JSONObject obj = new JSONObject (response);
            // A missing errcode reads as 0 and takes the success path; 40003 shows only the server
            // message, and any other code adds a failure prefix.
            int errcode = obj.optInt ("errcode");
            if (errcode == 0) { //绑定成功
                ToastUtils.makeText (context, "绑定微信成功", Toast.LENGTH_LONG).show ();
                // The account saved here is the one passed in by the caller, not data from this
                // response.
                Account account = new Gson ().fromJson (accountStr, Account.class);
                PrefsHelper.PrefsEditor prefsEditor = prefsHelper.edit ();
                prefsEditor.putBoolean ("login_state", true);
                App.saveAccount (context, account);
                App.hasUpdate = false;
                // hasUpdate is reset to false first, so "isTryLogin" is stored as false.
                prefsEditor.putBoolean ("isTryLogin", App.hasUpdate);//记录为正常账号
                prefsEditor.putString ("app_account", accountStr);
                prefsEditor.putString ("account_user", account.getUsername ());
                prefsEditor.putString ("account_pwd", account.getPwd ());
                prefsEditor.putString ("sessionid", account.getSessionid ());
                prefsEditor.putString ("isNewRegister", account.getIsNewRegister ());
                prefsEditor.apply ();
                // Message 1824, handled below, expects a HomeSelectCourse in msg.obj.
                ShortMessageLoginActivity.fetchHomeCourse (context, handler);
            } else if (40003 == errcode) {
                ToastUtils.makeText (context, obj.optString ("errmsg"), Toast.LENGTH_SHORT).show ();
            } else {
                ToastUtils.makeText (context, "微信绑定失败，" + obj.optString ("errmsg"), Toast.LENGTH_LONG).show ();
            }
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    private void handleBindError(VolleyError e) {
        // Every network failure in the chain ends here: the loading view is hidden and one generic
        // toast is shown.
        hideLoading ();
        showToastById (R.string.network_error);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsHelper.PrefsEditor prefsEditor = prefsHelper.edit ();
                    // Cached under "App_category", the same key AdvertisementOneActivity reads as
                    // course JSON.
                    prefsEditor.putString ("App_category", new Gson ().toJson (homeSelectCourse));
                    prefsEditor.apply ();
                    startActivity (new Intent (this, MainActivity.class).putExtra ("homeSelectCourse", homeSelectCourse));
                }
                break;
            default:
                // Every other message is handed to the base class.
                super.handleOtherMessage (msg);
                break;
        }
    }

}
