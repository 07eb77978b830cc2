/*
 * Checks that both fields are filled and sends the login. On errcode 0 it parses the response into
 * an Account, saves it through App, and writes the login state, the credentials and the session id
 * to preferences. It then requests the profile and the home course. The profile response updates
 * the same account field and saves it again.
 */
package com.wellera.loginandregister;

import android.os.Bundle;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.Account;
import com.wellera.model.Md5Utils;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.CryptoUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录: phone number and password go to /userInfo/applogin the way Splash's auto-login sends the
 * stored ones, which this screen stores; then the profile (/userInfo/findUserInfo) and the home course.
 * Started with "ShortMsgTel" (the number typed on the SMS screen) or nothing.
 */
public class PassWordLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, pwdEdit;
    private TextView messageView;
    /**
     * Set by a successful login and read by fetchUserInfo and applyUserInfo, which both need it
     * non-null.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_password_login_layout);
        phoneEdit = findViewById(R.id.enterNum_et);
        pwdEdit = findViewById(R.id.enterpwd_et);
        messageView = findViewById(R.id.loginmessage_tv);
        findViewById(R.id.login_btn).setOnClickListener(this);
        // Absent when the screen is opened without it, so the number field starts empty.
        String tel = getIntent().getStringExtra("ShortMsgTel");
        if (tel != null) {
            phoneEdit.setText(tel);
        }
    }

    @Override
    public void onClick(View v) {
        String user = phoneEdit.getText().toString().trim();
        // The password is not trimmed, so surrounding spaces count as part of it; the phone number
        // is trimmed.
        String pwd = pwdEdit.getText().toString();
        if (user.isEmpty()) {
            messageView.setText("请输入手机号");
        } else if (pwd.isEmpty()) {
            messageView.setText("请输入密码");
        } else {
            // A previous error message is cleared before the request.
            messageView.setText("");
            login(user, pwd);
        }
    }

    private void login(String user, String pwd) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("market", App.channel);
        params.put("user", user);
        // The server gets the Md5Utils.md5 of the CryptoUtils.encrypt result, not the typed text.
        params.put("pwd", Md5Utils.md5(CryptoUtils.encrypt(pwd, "YOUR_PASSWORD_KEY")));
        params.put("type", "1");
        params.put("from", "androidapp");
        // Added last, so any key that BaseParamsBuilder also sets replaces the value put above.
        params.putAll(BaseParamsBuilder.build(this));
        showLoadingDefault(false);
        HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/applogin", "【登录_注册】app密码登录", params,
                response -> onLoginResponse(user, pwd, response), this::onRequestError);
    }

    private void onLoginResponse(String user, String pwd, String response) {
        // Hidden first so an error reply also ends the dialog.
        hideLoading();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errcode") != 0) {
                ToastUtils.makeText(context, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
                return;
            }
            account = new Gson().fromJson(response, Account.class);
            App.saveAccount(context, account);
            // Reset before the write, so isTryLogin is stored as false.
            App.hasUpdate = false;
            // account_pwd holds the password as typed, not the hashed form sent in the request.
            new PrefsHelper(context, null, Context.MODE_PRIVATE).edit().putBoolean("login_state", true)
                    .putBoolean("isTryLogin", App.hasUpdate).putString("app_account", response)
                    .putString("account_user", user).putString("account_pwd", pwd)
                    .putString("sessionid", account.getSessionid()).putString("autologin", "1").apply();
            fetchUserInfo();
            ShortMessageLoginActivity.fetchHomeCourse(context, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("market", App.channel);
        params.put("appId", wxAppId);
        HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/findUserInfo", "【个人资料】获取个人资料", params,
                this::applyUserInfo, this::onRequestError);
    }

    /** Copies the profile onto the account, as Splash does after its password login. */
    private void applyUserInfo(String response) {
        JSONObject userInfo;
        try {
            userInfo = new JSONObject(response).optJSONObject("userInfo");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Without a userInfo object, the account keeps the values from the login response.
        if (userInfo == null) {
            return;
        }
        String nickName = userInfo.optString("nickName");
        if (TextUtils.isEmpty(nickName)) {
            String uid = account.getUid();
            // Example: uid "10023456789" gives "考友456789"; a uid of six characters or fewer is
            // used whole.
            nickName = "考友" + (uid.length() > 6 ? uid.substring(uid.length() - 6) : uid);
        }
        account.setNickname(nickName);
        account.setSex(userInfo.optString("sex"));
        account.setIcon(userInfo.optString("icon"));
        account.setLevel(userInfo.optString("level", ""));
        account.setValiday(userInfo.optString("validay", ""));
        account.setAddress(userInfo.optString("address", ""));
        account.setNewAddress(userInfo.optString("newAddress", ""));
        account.setCardType(userInfo.optString("cardType", ""));
        // Saved again so App also holds the profile fields.
        App.saveAccount(context, account);
    }

    private void onRequestError(VolleyError error) {
        // Also used for the profile request, which showed no dialog.
        hideLoading();
        showNetworkErrorToastHere();
    }
}
