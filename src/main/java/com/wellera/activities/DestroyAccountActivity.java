/*
 * Asks for confirmation, then posts the account's session id and uid to the destroy endpoint. Any
 * reply that reaches onJsonResponse is treated as success: it shows a toast and runs
 * SetUpActivity's end-of-login step with a private prefs editor.
 */
package com.wellera.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 注销账号: once confirmed, the server removes the account and the logout's cleanup runs. */
public class DestroyAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destroy_account_activity);
        // Only the confirm button calls destroyAccount; the cancel button has a null listener and
        // just closes the dialog.
        findViewById(R.id.destroy_tv).setOnClickListener(v -> showTwoButtonDialog("注销账号", "注销后账号将无法恢复，确定注销吗？",
                "确定", (which, view) -> destroyAccount(), "取消", null));
    }

    private void destroyAccount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        requestApiWithCode(App.baseUrl + "/setting/destroyAccount", "【设置】注销账号", params, 1);
    }

    /**
     * This screen sends only one request, so the request code is not checked.
     */
    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        ToastUtils.makeText(context, "账号已注销", Toast.LENGTH_LONG).show();
        SetUpActivity.endLogin(this, new PrefsHelper(context, null, Context.MODE_PRIVATE).edit());
    }
}
