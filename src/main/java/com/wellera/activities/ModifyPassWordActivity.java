/*
 * Runs an SMS verification form as three requests chained by request code: code 1 gets a token,
 * code 2 sends the SMS, and code 3 checks the entered code. The get-code button starts the chain
 * after checkPhone, and onJsonResponse moves from 1 to 2 without user action. submit sends the
 * code-3 request, and onSubmitted handles its reply. codePhone, submit and onSubmitted are the
 * steps ModifyTelPhoneNumActivity overrides, while phone holds the number from the intent.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.loginandregister.SetNewPwdActivity;
import com.wellera.utils.DateUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码: an SMS code to the account's phone, checked for the infoid that SetNewPwdActivity resets the password
 * with. ModifyTelPhoneNumActivity is the same form for a new number.
 */
public class ModifyPassWordActivity extends BaseActivity {
    /**
     * Set from "phoneNumber" here; the subclass overwrites it after super.onCreate returns.
     */
    protected String phone;
    /**
     * newPhoneEdit is read only by the subclass's codePhone; here it keeps whatever the layout
     * gives it.
     */
    protected EditText newPhoneEdit, codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_by_sms_code_activity);
        phone = getIntent().getStringExtra("phoneNumber");
        ((TextView) findViewById(R.id.phone_tv)).setText(DateUtils.formatPhoneNumber(phone, 4));
        newPhoneEdit = findViewById(R.id.new_phone_et);
        codeEdit = findViewById(R.id.code_et);
        findViewById(R.id.get_code_tv).setOnClickListener(v -> {
            if (checkPhone()) {
                HashMap<String, String> params = new HashMap<>();
                // Only the device IP is sent to get the sendsms_token.
                params.put("ip", NetworkUtils.getIpAddress());
                requestApiWithCode(App.baseUrl + "/userInfo/getrandom", "【登录_注册】短信注册登录验证_第一步_获取random", params, 1);
            }
        });
        findViewById(R.id.submit_tv).setOnClickListener(v -> {
            String code = codeEdit.getText().toString().trim();
            // The number is checked before the code, so a bad number shows its toast first.
            if (!checkPhone()) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            submit(code);
        });
    }

    /** The number the SMS code goes to. */
    protected String codePhone() {
        return phone;
    }

    /**
     * Validates whatever codePhone returns, so in the subclass it checks the new number.
     */
    private boolean checkPhone() {
        if (!DateUtils.isMaskable(codePhone())) {
            ToastUtils.makeText(context, "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected void submit(String code) {
        HashMap<String, String> params = new HashMap<>();
        // Uses the phone field directly, not codePhone.
        params.put("mobile", phone);
        params.put("code", code);
        requestApiWithCode(App.baseUrl + "/findPwd/checkcode", "【登录_注册】自助找回密码步骤3校验验证码", params, 3);
    }

    protected void onSubmitted(JSONObject json) {
        // Passes the infoid from the check reply, plus the phone number, on to the reset screen.
        startActivity(new Intent(this, SetNewPwdActivity.class).putExtra("infoid", json.optString("infoid"))
                .putExtra("usernmae", phone));
        finish();
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        switch (requestCode) {
            case 1:
                HashMap<String, String> params = new HashMap<>();
                // The token from the step-1 reply is forwarded with codePhone as the target
                // number.
                params.put("sendsms_token", json.optString("sendsms_token"));
                params.put("mobile", codePhone());
                params.put("market", App.channel);
                requestApiWithCode(App.baseUrl + "/userInfo/sendsms", "【登录_注册】短信注册验证_第三步_发送短信验证码", params, 2);
                break;
            case 2:
                ToastUtils.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                onSubmitted(json);
                break;
            // Replies with any other code are ignored.
            default:
                break;
        }
    }
}
