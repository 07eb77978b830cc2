/*
 * Completes an SMS-code login. The screen shows the phone number and a prefilled code, and a tap
 * on the login button sends both to /userInfo/applogin behind a loading indicator. A reply with
 * errcode 0 is stored as the logged-in account by saveLogin, and then
 * ShortMessageLoginActivity.fetchHomeCourse runs with handler. Any other errcode shows errmsg as a
 * toast, and a network failure shows the network-error toast. loginParams and saveLogin are static
 * and take context and phone as arguments.
 */
package com.wellera.loginandregister;

import android.content.Context;
import android.os.Bundle;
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
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录: started by the SMS screen with "telphone" (the number the code went to) and "code" (what
 * /userInfo/sendsms answered under that name, shown in the code field). The code the user enters is
 * checked by /userInfo/applogin (type 2); a number seen for the first time gets an account.
 */
public class VerificationCodeLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; it is both the "user" sent with the login and the "account_user"
     * saved after it.
     */
    private String telphone;
    private EditText codeEdit;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_verification_code_layout);
        telphone = getIntent().getStringExtra("telphone");
        ((TextView) findViewById(R.id.codephone_tv)).setText("验证码已发送至 " + telphone);
        codeEdit = findViewById(R.id.entercode_et);
        codeEdit.setText(getIntent().getStringExtra("code"));
        messageView = findViewById(R.id.codemessage_tv);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String code = codeEdit.getText().toString().trim();
        // The code is trimmed first, so spaces alone count as empty: the hint is shown and no
        // request is sent.
        if (code.isEmpty()) {
            messageView.setText("请输入验证码");
            return;
        }
        // Clears a hint left by an earlier empty tap.
        messageView.setText("");
        showLoadingDefault(false);
        HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/applogin", "【登录_注册】短信验证码登录",
                loginParams(this, telphone, code), this::onLoginResponse, this::onLoginError);
    }

    /** The /userInfo/applogin parameters of an SMS-code login (type 2). */
    static HashMap<String, String> loginParams(Context context, String phone, String code) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("market", App.channel);
        params.put("user", phone);
        params.put("code", code);
        params.put("type", "2");
        params.put("from", "androidapp");
        // Added last, so any key that BaseParamsBuilder also returns replaces the value set above.
        params.putAll(BaseParamsBuilder.build(context));
        return params;
    }

    /** Keeps the account an SMS-code login answered as the logged-in user, the phone as its user name. */
    static Account saveLogin(Context context, String phone, String response) {
        Account account = new Gson().fromJson(response, Account.class);
        App.saveAccount(context, account);
        // Set before the preferences are written, so isTryLogin is always stored as false.
        App.hasUpdate = false;
        new PrefsHelper(context, null, Context.MODE_PRIVATE).edit().putBoolean("login_state", true)
                .putBoolean("isTryLogin", App.hasUpdate).putString("app_account", response)
                .putString("account_user", phone).putString("sessionid", account.getSessionid())
                .putString("isNewRegister", account.getIsNewRegister()).apply();
        return account;
    }

    private void onLoginResponse(String response) {
        // Runs before parsing, so the indicator closes on every reply, including an error code or
        // JSON that fails to parse.
        hideLoading();
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 for a missing errcode, so a reply without one is taken as a
            // successful login.
            if (json.optInt("errcode") != 0) {
                ToastUtils.makeText(context, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
                return;
            }
            saveLogin(context, telphone, response);
            ShortMessageLoginActivity.fetchHomeCourse(context, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onLoginError(VolleyError error) {
        hideLoading();
        showNetworkErrorToastHere();
    }
}
