/*
 * Reuses the parent's SMS flow to change the phone number. It shows the new-number field and
 * points codePhone at it, so the validation and the code request both use the new number. It then
 * submits to the update endpoint and, on reply, stores that number as the account's username.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Account;
import com.wellera.utils.DateUtils;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 修改手机号: an SMS code to the new number, then that number is the account's user name. */
public class ModifyTelPhoneNumActivity extends ModifyPassWordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the number super took from "phoneNumber" with the "telphone" extra, then
        // redraws phone_tv, which super had filled from the other extra.
        phone = getIntent().getStringExtra("telphone");
        ((TextView) findViewById(R.id.title_tv)).setText("修改手机号");
        ((TextView) findViewById(R.id.phone_tv)).setText(DateUtils.formatPhoneNumber(phone, 4));
        newPhoneEdit.setVisibility(View.VISIBLE);
    }

    @Override
    protected String codePhone() {
        return newPhoneEdit.getText().toString().trim();
    }

    @Override
    protected void submit(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        // Both the SMS and the update use the new number, not the phone field.
        params.put("mobile", codePhone());
        params.put("code", code);
        requestApiWithCode(App.baseUrl + "/setting/updateTelNum", "【设置】修改手机号", params, 3);
    }

    @Override
    protected void onSubmitted(JSONObject json) {
        Account account = App.getAccount(context);
        // codePhone is read again when the reply arrives, so the stored name is the field's text
        // at that moment.
        account.setUsername(codePhone());
        App.saveAccount(context, account);
        ToastUtils.makeText(context, "手机号修改成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
