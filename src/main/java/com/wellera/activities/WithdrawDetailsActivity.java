/*
 * Shows one withdrawal record by combining values passed in the launching intent with details
 * fetched from the server. onCreate binds the views and reads id, money, account (the title
 * extra), state and reason from the intent, then requests the detail under code 4629. The reply
 * fills the nickname and the application and completion times from the server's detail object. The
 * amount, account, state and reason all come from the intent values. The completion-time and
 * reason rows are hidden when those values are empty.
 */
package com.wellera.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView moneyText;
    private TextView nicknameText;
    private TextView accountText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView stateText;
    private TextView reasonText;
    private LinearLayout endTimeLayout;
    private LinearLayout reasonLayout;
    /**
     * Sent as id in the detail request; null when the intent has no id extra.
     */
    private String withdrawId;
    private String money;
    private String withdrawAccount;
    /**
     * Raw state text supplied by the caller, mapped to a display label and colour once the reply
     * arrives.
     */
    private String state;
    private String reason;

    /**
     * readArguments must run before requestWithdrawDetail, which sends withdrawId in its request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_details_activity);

        findViewById(R.id.iv_back).setOnClickListener(this::onCloseClicked);
        bindViews();
        readArguments();
        requestWithdrawDetail();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void bindViews() {
        moneyText = (TextView) findViewById(R.id.tv_money);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        accountText = (TextView) findViewById(R.id.tv_withdraw_account);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        stateText = (TextView) findViewById(R.id.tv_state);
        reasonText = (TextView) findViewById(R.id.tv_reason);
        endTimeLayout = (LinearLayout) findViewById(R.id.layout_end_time);
        reasonLayout = (LinearLayout) findViewById(R.id.layout_reason);
    }

    public void requestWithdrawDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", withdrawId);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        // Request code 4629 is the only one onJsonResponse acts on.
        requestApiWithCode(App.baseUrl + "/fanli/withdrawDetail", "【推荐有礼】提现详情", params, 4629);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        super.onJsonResponse(json, requestCode);
        if (requestCode == 4629) {
            // A nonzero errcode leaves every view as the layout defines it, including the
            // intent-based fields.
            if (json.optInt("errcode") == 0) {
                try {
                    // getJSONObject throws when detail is missing, which skips every update below,
                    // even those that use only intent values.
                    JSONObject jsonObject = json.getJSONObject("detail");
                    String nickName = jsonObject.optString("nickName");
                    String startTime = jsonObject.optString("applicationTime");
                    // optString gives an empty string for a missing key, so a missing completeTime
                    // hides the completion-time row.
                    String endTime = jsonObject.optString("completeTime");
                    String encryptedStirng = Base64.encodeToString(nickName.getBytes(), Base64.DEFAULT);
                    String sNickName = new String(Base64.decode(encryptedStirng.getBytes(), Base64.DEFAULT));
                    if (!TextUtils.isEmpty(nickName)) {
                        nicknameText.setText(sNickName);
                    }
                    if (!TextUtils.isEmpty(startTime)) {
                        startTimeText.setText(startTime);
                    }
                    if (!TextUtils.isEmpty(endTime)) {
                        endTimeText.setText(endTime);
                    } else {
                        endTimeLayout.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(money)) {
                        moneyText.setText(money);
                    }
                    if (!TextUtils.isEmpty(withdrawAccount)) {
                        accountText.setText(withdrawAccount);
                    }
                    if (!TextUtils.isEmpty(state)) {
                        // Four known caller states are each shown with their own label and colour,
                        // for example 拒绝兑换 appears as 申请被拒; any other state leaves the text view
                        // as laid out.
                        if (state.equals("拒绝兑换")) {
                            stateText.setText("申请被拒");
                            stateText.setTextColor(Color.parseColor("#F09488"));
                        } else if (state.equals("提现成功")) {
                            stateText.setText("审核通过");
                            stateText.setTextColor(Color.parseColor("#8DD4B0"));
                        } else if (state.equals("待审核")) {
                            stateText.setText("审核中");
                            stateText.setTextColor(Color.parseColor("#888888"));
                        } else if (state.equals("等待微信扫码")) {
                            stateText.setText("等待微信扫码");
                            stateText.setTextColor(Color.parseColor("#888888"));
                        }
                    }
                    // The reason row is kept only for a non-empty reason; otherwise GONE removes
                    // it from the layout.
                    if (!TextUtils.isEmpty(reason)) {
                        reasonText.setText(reason);
                    } else {
                        reasonLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void readArguments() {
        withdrawId = getIntent().getStringExtra("id");
        money = getIntent().getStringExtra("money");
        // The account shown on screen is read from the title extra.
        withdrawAccount = getIntent().getStringExtra("title");
        state = getIntent().getStringExtra("state");
        reason = getIntent().getStringExtra("reason");
    }

    @Override
    public void onClick(View v) {
    }
}
