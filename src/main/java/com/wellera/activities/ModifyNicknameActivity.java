/*
 * Edits the nickname. onCreate fills the field from the account and uses the "title" extra as the
 * heading when one is given. save checks the trimmed text and posts it. onJsonResponse, on any
 * reply, writes the same trimmed text into the stored account, sets RESULT_OK and finishes.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Account;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 修改昵称: saves the nickname on the server and in the account, then RESULT_OK (the live rooms read it back). */
public class ModifyNicknameActivity extends BaseActivity {
    private EditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nickname_activity);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title_tv)).setText(TextUtils.isEmpty(title) ? "修改昵称" : title);
        nicknameEdit = findViewById(R.id.nickname_et);
        nicknameEdit.setText(App.getAccount(context).getNickname());
        findViewById(R.id.save_tv).setOnClickListener(v -> save());
    }

    private void save() {
        // Text that is empty or only whitespace shows a toast and sends nothing.
        if (TextUtils.isEmpty(nickname())) {
            ToastUtils.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("nickName", nickname());
        requestApiWithCode(App.baseUrl + "/userInfo/updateNickName", "【个人资料】修改昵称", params, 1);
    }

    /**
     * This is read again in onJsonResponse rather than cached, so the saved value is whatever the
     * field holds when the reply arrives.
     */
    private String nickname() {
        return nicknameEdit.getText().toString().trim();
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        Account account = App.getAccount(context);
        // The local account changes only after the server reply reaches this method.
        account.setNickname(nickname());
        App.saveAccount(context, account);
        setResult(RESULT_OK);
        finish();
    }
}
