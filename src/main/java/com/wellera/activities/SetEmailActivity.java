/*
 * Edits the account e-mail. The field starts with the "email" extra. save trims the text, checks
 * it with DateUtils.isEmail and sends only a passing address to /setting/updateEmail. The reply
 * handler then toasts success and closes the screen.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.utils.DateUtils;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 绑定邮箱: the account's e-mail, stored by the server; settings reads it back when it shows again. */
public class SetEmailActivity extends BaseActivity {
    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_email_activity);
        emailEdit = findViewById(R.id.email_et);
        emailEdit.setText(getIntent().getStringExtra("email"));
        findViewById(R.id.save_tv).setOnClickListener(v -> save());
    }

    private void save() {
        String email = emailEdit.getText().toString().trim();
        // A failed check stops here with a toast, so no request is made for a malformed address.
        if (!DateUtils.isEmail(email)) {
            ToastUtils.makeText(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("email", email);
        requestApiWithCode(App.baseUrl + "/setting/updateEmail", "【设置】绑定邮箱", params, 1);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        // No field of the reply is read; reaching this handler counts as success.
        ToastUtils.makeText(context, "邮箱设置成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
