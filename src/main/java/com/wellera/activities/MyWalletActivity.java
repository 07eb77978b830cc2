/*
 * Shows the account's balance. onCreate wires the row that opens ConsumptionDetailsActivity and
 * asks /userInfo/myBalance with the session and user id; onJsonResponse then writes the reply's
 * "balance" into the balance text.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;

import java.util.HashMap;

import org.json.JSONObject;

/** The user's balance ("我的钱包"), with a row to the statement of recharges and purchases. */
public class MyWalletActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        findViewById(R.id.wallet_consumption).setOnClickListener(v -> startActivity(new Intent(this, ConsumptionDetailsActivity.class)));
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        // This is the only request made here, so the handler below does not check request code
        // 1568.
        requestApiWithCode(App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", params, 1568);
    }

    /**
     * optString yields an empty string when the reply has no balance, so the text is then cleared.
     */
    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        ((TextView) findViewById(R.id.wallet_balance)).setText(jsonObject.optString("balance"));
    }
}
