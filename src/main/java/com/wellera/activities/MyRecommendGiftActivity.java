/*
 * Shows a referral-income summary, requests its counts from the /fanli/datacount endpoint and
 * fills five text fields when the reply arrives. loadCounts runs from both onCreate and onResume,
 * so the counts are requested again each time the screen comes back to the foreground. The reply
 * comes back through onJsonResponse tagged with request code 546, the only code this class acts
 * on. onClick maps each bound view id to the screen it opens.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MyRecommendGiftActivity extends BaseActivity implements View.OnClickListener {


    /**
     * All of these views are assigned in bindViews. findViewById returns null for an id missing
     * from my_recommend_gift_activity, and the setOnClickListener calls there would then throw.
     */
    private TextView tvActivity;
    private TextView tvOrderNum;
    private RelativeLayout rlMyInvite;
    private RelativeLayout rlMyCard;
    private RelativeLayout rlMyShare;
    private LinearLayout layoutGoWithdraw;
    private LinearLayout layoutFollowNum;
    private LinearLayout layoutRegisterNum;
    private LinearLayout layoutCommissionNum;
    private LinearLayout layoutOrderNum;

    private TextView tvWithdrawNum;
    private TextView tvFollowNum;
    private TextView tvRegisterNum;
    private TextView tvCommissionNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recommend_gift_activity);
        // Views are bound before loadCounts sends its request, so the TextView fields that
        // onJsonResponse writes are already assigned.
        bindViews();

        if (App.showAds) {
            // Only when App.showAds is set, this passes the home category id (turned into a string
            // by concatenating it with ""), the current course id and fixed arguments to
            // MainActivity.fetchAdList.
            MainActivity.fetchAdList("modalBanner", App.getInstance().homeCourses.getCategoryId() + "", App.getInstance().currentCourse.getId(), "1", "11", context, "推广中心");

        }
        loadCounts();
    }

    private void bindViews() {
        // The back icon has its own listener instead of going through onClick; onCloseClicked just
        // finishes the activity.
        findViewById(R.id.iv_back).setOnClickListener(v -> onCloseClicked(v));

        tvActivity = findViewById(R.id.tv_activity);
        tvActivity.setOnClickListener(this);

        layoutGoWithdraw = findViewById(R.id.layout_go_withdraw);
        layoutGoWithdraw.setOnClickListener(this);

        layoutFollowNum = findViewById(R.id.layout_follow_num);
        layoutFollowNum.setOnClickListener(this);

        layoutRegisterNum = findViewById(R.id.layout_register_num);
        layoutRegisterNum.setOnClickListener(this);

        layoutCommissionNum = findViewById(R.id.layout_commission_num);
        layoutCommissionNum.setOnClickListener(this);

        layoutOrderNum = findViewById(R.id.layout_order_num);
        layoutOrderNum.setOnClickListener(this);

        // These five TextViews only receive text from onJsonResponse; no listener is set on them
        // here.
        tvWithdrawNum = findViewById(R.id.tv_withdraw_num);
        tvFollowNum = findViewById(R.id.tv_follow_num);
        tvRegisterNum = findViewById(R.id.tv_register_num);
        tvCommissionNum = findViewById(R.id.tv_commission_num);
        tvOrderNum = findViewById(R.id.tv_order_num);

        rlMyInvite = findViewById(R.id.rl_my_invite);
        rlMyInvite.setOnClickListener(this);

        rlMyShare = findViewById(R.id.rl_my_share);
        rlMyShare.setOnClickListener(this);

        rlMyCard = findViewById(R.id.rl_my_card);
        rlMyCard.setOnClickListener(this);

    }

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCounts();
    }

    public void loadCounts() {
        // The uid and sessionid are read from the stored account, and market comes from
        // App.channel. The second argument to requestApiWithCode is a descriptive label, and 546
        // is the code that onJsonResponse matches to recognise this reply.
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("uid", App.getAccount(context).getUid());
        mParams.put("sessionid", App.getAccount(context).getSessionid());
        mParams.put("market", App.channel);
        mParams.put("from", "androidapp");
        requestApiWithCode(App.baseUrl + "/fanli/datacount", "【推荐有礼】h5推广中心推荐收入信息", mParams, 546);
    }


    @Override
    protected void onJsonResponse(JSONObject response, int code) {
        // The base class handles every reply first; this override then filters for its own request
        // code.
        super.onJsonResponse(response, code);
        if (code == 546) {
            // optInt returns 0 when errcode is absent, so a reply with no errcode is also treated
            // as success. A missing count key makes optString return an empty string, which blanks
            // that field.
            if (response.optInt("errcode") == 0) {
                String withdrawalsamount = response.optString("withdrawalsamount");//可提现金额
                String totalGZ = response.optString("totalGZ");//关注数
                String recommendNum = response.optString("recommendNum");//推荐数
                String all_income = response.optString("all_income");//总收入
                String orderNum = response.optString("orderNum");//下单数


                // The values are shown exactly as the server sent them, with no number formatting;
                // a withdrawalsamount of "12.50" displays as 12.50.
                tvWithdrawNum.setText(withdrawalsamount);
                tvFollowNum.setText(totalGZ);
                tvRegisterNum.setText(recommendNum);
                tvCommissionNum.setText(all_income);
                tvOrderNum.setText(orderNum);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in this switch, such as iv_back, fall through with no action.
        switch (v.getId()) {
            case R.id.tv_activity:
                startActivity(new Intent(this, ExplainActivity.class));
                break;
            case R.id.layout_go_withdraw:
                startActivity(new Intent(this, MyAccountActivity.class));
                break;
            case R.id.rl_my_invite:
                startActivity(new Intent(this, ExchangeRecordActivity.class));
                break;
            case R.id.rl_my_share:
                startActivity(new Intent(this, MyShareCourtesyActivity.class));
                break;
            case R.id.rl_my_card:
                startActivity(new Intent(this, MyExclusiveCardActivity.class));
                break;
            case R.id.layout_follow_num:
                // The four count rows open the same RecommendListActivity and differ only by the
                // index extra: 1 for the follow row, 2 for register, 3 for commission and 4 for
                // order.
                startActivity(new Intent(this, RecommendListActivity.class).putExtra("index", 1));
                break;
            case R.id.layout_register_num:
                startActivity(new Intent(this, RecommendListActivity.class).putExtra("index", 2));
                break;
            case R.id.layout_commission_num:
                startActivity(new Intent(this, RecommendListActivity.class).putExtra("index", 3));
                break;
            case R.id.layout_order_num:
                startActivity(new Intent(this, RecommendListActivity.class).putExtra("index", 4));
                break;
        }
    }
}
