/*
 * Runs two server flows from one screen. Getting a code asks /userInfo/getrandom for a
 * sendsms_token and passes it to /userInfo/sendsms. Binding logs in through /userInfo/applogin,
 * saves the account, and posts the WeChat extras with that account's uid and sessionid to
 * /bindThird/bindingWXnuser. On success it calls ShortMessageLoginActivity.fetchHomeCourse with
 * this screen's handler. Each step goes on only when reply accepts the previous response.
 */
package com.wellera.loginandregister;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.Account;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.view.ToastUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未绑定的微信登录 (extras openid, unionid, headimgurl, nick): logs in with a phone number and its SMS code, binds
 * this WeChat to that account and opens the home screen.
 */
public class BindingWxActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_binding_wx);
        phoneEdit = findViewById(R.id.bind_phone_et);
        codeEdit = findViewById(R.id.bind_code_et);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        findViewById(R.id.bind_getcode_tv).setOnClickListener(this);
        findViewById(R.id.bind_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone check runs for both server buttons, after the back button. Only the trimmed
        // length is tested, so a 10-digit entry is rejected while any 11 characters pass.
        String phone = phoneEdit.getText().toString().trim();
        if (v.getId() == R.id.gobcak_iv) {
            finish();
        } else if (phone.length() != 11) {
            ToastUtils.makeText(context, "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.bind_getcode_tv) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ip", NetworkUtils.getIpAddress());
            // The getrandom response goes through reply; when it is accepted, its JSON supplies
            // the token for requestSmsCode.
            HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/getrandom", "【登录_注册】短信注册登录验证_第一步_获取random",
                    params, response -> requestSmsCode(phone, reply(response)), this::onNetworkError);
        } else if (codeEdit.getText().toString().trim().isEmpty()) {
            ToastUtils.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            // A login response clears this dialog through reply in onLogin, and a failed request
            // through onNetworkError.
            showLoadingDefault(false);
            HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/applogin", "【登录_注册】短信验证码登录",
                    VerificationCodeLoginActivity.loginParams(this, phone, codeEdit.getText().toString().trim()),
                    response -> onLogin(phone, response), this::onNetworkError);
        }
    }

    /** The reply when its errcode is 0; otherwise its errmsg is shown and null returned. */
    private JSONObject reply(String response) {
        // Runs first on every path, so each response ends the current loading dialog.
        hideLoading();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errcode") == 0) {
                return json;
            }
            ToastUtils.makeText(context, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void requestSmsCode(String phone, JSONObject random) {
        // Null means reply already showed the server's message or the response did not parse.
        if (random == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sendsms_token", random.optString("sendsms_token"));
        params.put("mobile", phone);
        params.put("market", App.channel);
        HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/sendsms", "【登录_注册】短信注册验证_第三步_发送短信验证码",
                params, response -> {
                    if (reply(response) != null) {
                        ToastUtils.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
                    }
                }, this::onNetworkError);
    }

    private void onLogin(String phone, String response) {
        if (reply(response) == null) {
            return;
        }
        // The account saved here supplies the uid and sessionid of the bind request, so binding is
        // only tried after a login with errcode 0.
        Account account = VerificationCodeLoginActivity.saveLogin(context, phone, response);
        HashMap<String, String> params = BaseParamsBuilder.build(this);
        params.put("source", "1");
        params.put("openid", getIntent().getStringExtra("openid"));
        params.put("unionid", getIntent().getStringExtra("unionid"));
        params.put("headimage", getIntent().getStringExtra("headimgurl"));
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("appid", wxAppId);
        // The nickname's characters are taken as ISO-8859-1 bytes and sent as Base64 on one line
        // (NO_WRAP).
        params.put("wx_nickname", Base64.encodeToString(getIntent().getStringExtra("nick")
                .getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        // The dialog shown here is cleared by reply in onBound or by onNetworkError.
        showLoadingDefault(false);
        HttpUtils.request(context, logTag, App.baseUrl + "/bindThird/bindingWXnuser", "【登录_注册】绑定微信", params,
                this::onBound, this::onNetworkError);
    }

    private void onBound(String response) {
        if (reply(response) != null) {
            ToastUtils.makeText(context, "绑定微信成功", Toast.LENGTH_LONG).show();
            // Only a bind accepted with errcode 0 goes on to the home course; the saved login
            // stays even when binding fails.
            ShortMessageLoginActivity.fetchHomeCourse(context, handler);
        }
    }

    private void onNetworkError(VolleyError error) {
        // Shared by all four requests; it ends any loading dialog before the network_error toast.
        hideLoading();
        showToastById(R.string.network_error);
    }
}
