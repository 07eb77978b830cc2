/*
 * Runs the withdrawal screen: it shows the withdrawable amount and receiving account, links a
 * WeChat account, and submits a withdrawal request. onCreate binds the views, asks for the amount
 * and certification info with request code 2057, and checks the WeChat binding. The link flow runs
 * startWxAuth, then bindRetryTask polls until the inherited wxAuthCode is filled, then
 * requestWxAccessToken exchanges it for an openid and unionid and opens the mini program. onResume
 * later rechecks the binding using pendingUnionId. Withdrawal runs from onClick through
 * validateInput and checkAndWithdraw to submitWithdraw (code 2064). Server replies to
 * requestApiWithCode calls return through onJsonResponse or sendErrorMessage, keyed by request
 * code.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.bean.AccountUserMessage;
import com.wellera.tools.circleImageView.CircleImageView;
import com.wellera.utils.DensityUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.StatusBarUtils;
import com.wellera.view.ToastUtils;
import com.wellera.settings.AppSettings;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable view that bindViews wires up, so onClick tells
 * them apart by view id.
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "MyAccountActivity";
    private CheckBox agreeCheckBox;
    private TextView totalWithdrawText;
    private EditText nameEditText;
    private EditText cardEditText;
    private CircleImageView avatarImage;
    private TextView accountDetailsText;
    /**
     * Starts at 0.0, so checkAndWithdraw refuses to withdraw until a 2057 reply has parsed a real
     * amount.
     */
    private Double withdrawableAmount = 0.00;
    private TextView withdrawMoneyText;
    private LinearLayout accountLayout;
    private TextView bindingText;
    private TextView lookAccountText;
    private TextView commitSelectText;
    private TextView commitNoSelectText;
    private ImageView commitImage;
    private TextView receiveAccountText;
    /**
     * Only indices 1 (nickname) and 2 (avatar) are filled, by showReceiveAccount. Index 0 stays
     * null.
     */
    private String[] wxUserInfo = null;
    private AccountUserMessage userMessage;
    private String exchangeNum;
    private boolean isBound = false;
    private boolean hasIdCard = false;
    private String unionId;
    private String openId;
    /**
     * Set only by the checkwechatbind reply. It decides whether the bind button starts
     * authorisation and whether a withdrawal may proceed.
     */
    private boolean isWxBound = false;
    private String miniProgramPath;
    private String authOpenId;
    /**
     * Stays null until the token exchange succeeds. onCreate therefore checks without a unionid,
     * and onResume repeats the check with it once it is known.
     */
    private String pendingUnionId;
    private static int requestCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // Views must be bound before the network calls, because their replies write into these
        // views.
        bindViews();
        loadWithdrawInfo();
        checkWechatBind(pendingUnionId);
    }

    private void bindViews() {
        nameEditText = (EditText) findViewById(R.id.id_et_name);
        nameEditText.setFilters(DensityUtils.createInputFilters(context));
        nameEditText.setHighlightColor(this.getResources().getColor(R.color.g4482d5));
        cardEditText = (EditText) findViewById(R.id.id_et_card);
        cardEditText.setHighlightColor(this.getResources().getColor(R.color.g4482d5));
        withdrawMoneyText = (TextView) findViewById(R.id.id_withdrawal_money);
        lookAccountText = (TextView) findViewById(R.id.id_tv_look_account);
        bindingText = (TextView) findViewById(R.id.id_binding);
        receiveAccountText = (TextView) findViewById(R.id.id_tv_left);
        accountLayout = (LinearLayout) findViewById(R.id.id_ll_four);
        agreeCheckBox = (CheckBox) findViewById(R.id.id_check);
        accountLayout.setOnClickListener(this);
        bindingText.setOnClickListener(this);
        lookAccountText.setOnClickListener(this);
        commitImage = (ImageView) findViewById(R.id.id_image_commit);
        commitImage.setOnClickListener(this);
        commitNoSelectText = (TextView) findViewById(R.id.tv_commit_no_select);
        commitSelectText = (TextView) findViewById(R.id.tv_commit_select);
        commitNoSelectText.setOnClickListener(this);
        commitSelectText.setOnClickListener(this);
        avatarImage = (CircleImageView) findViewById(R.id.iv_wx_avatar);
        accountDetailsText = (TextView) findViewById(R.id.tv_account_details);
        accountDetailsText.setOnClickListener(this);
        // Both inputs share one watcher, so an edit to either one re-evaluates the submit state.
        cardEditText.addTextChangedListener(inputWatcher); //监听输入
        nameEditText.addTextChangedListener(inputWatcher);
        totalWithdrawText = (TextView) findViewById(R.id.tv_total_withdraw);

    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            validateInput();
        }
    };

    /**
     * Turns the submit controls on only when the name has at least 2 characters and the ID text is
     * exactly 18 characters long. For example, "Li" with an 18-character ID returns true, while a
     * 1-character name returns false whatever the ID is. Only lengths are checked, not the
     * content. onClick uses the return value as the first gate before checkAndWithdraw.
     */
    public boolean validateInput() {
        String name = nameEditText.getText().toString();
        if (name.length() > 1) {
            String idCard = cardEditText.getText().toString();
            if (idCard.length() == 18) {
                commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit));
                commitNoSelectText.setVisibility(View.GONE);
                commitSelectText.setVisibility(View.VISIBLE);
                return true;
            } else {
                commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
                commitNoSelectText.setVisibility(View.VISIBLE);
                commitSelectText.setVisibility(View.GONE);
                return false;
            }
        } else {
            commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
            commitNoSelectText.setVisibility(View.VISIBLE);
            commitSelectText.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Does nothing until a 2057 reply has set userMessage. When isBind is "1", it puts the
     * nickname into the label and saves the nickname and avatar through AppSettings with an empty
     * first argument.
     */
    private void showReceiveAccount() {
        if (userMessage != null) {
            if (userMessage.getIsBind().equals("1")) {
                wxUserInfo = new String[3];
                wxUserInfo[1] = userMessage.getNickName();
                wxUserInfo[2] = userMessage.getHeadImg();
                receiveAccountText.setText("到账微信号（" + wxUserInfo[1] + "）");
                AppSettings.getInstance().saveWxUserInfo(this, "", userMessage.getNickName(), userMessage.getHeadImg());
            } else {
                receiveAccountText.setText("到账微信号");
            }
        }
    }

    /**
     * Static, so the value "1" written before authorisation can be read without a reference to
     * this activity.
     */
    public static String wxBindFlag;

    /**
     * Clears wxAuthCode before sending the auth request, so the poll cannot act on a code from an
     * earlier attempt. Removing the callbacks before posting keeps a single poll loop running even
     * after repeated taps.
     */
    private void startWxAuth() {
        if (wxApi.isWXAppInstalled()) {
            wxBindFlag = "1";
            wxAuthPending = true;
            wxAuthCode = "";

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxApi.sendReq(req);

            handler.removeCallbacks(bindRetryTask);
            handler.post(bindRetryTask);
        } else {
            ToastUtils.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
        }
    }

    // 轮询等待微信授权码，拿到后换取 access_token
    private Runnable bindRetryTask = new Runnable() {
        // If the code is still empty, it reposts itself after 500 ms. Once a code appears, it
        // calls requestWxAccessToken and stops posting. Without a code, it polls until onDestroy
        // removes it.
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                handler.postDelayed(this, 500L);
            } else {
                requestWxAccessToken();
            }
        }
    };

    /**
     * The checks run in a fixed order (WeChat binding, agreement checkbox, minimum amount) and the
     * first failure shows its toast and returns. For example, bound and checked with 1.5 available
     * gives the minimum-2 message, while 2.0 passes and goes to submitWithdraw.
     */
    private void checkAndWithdraw() {
        //====检查是否绑定微信公众号====
        System.out.println("1->" + isWxBound);
        if (!isWxBound) {
            ToastUtils.makeText(MyAccountActivity.this, "绑定微信公众号才可提现", Toast.LENGTH_LONG).show();
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.makeText(MyAccountActivity.this, "请输入正确的身份信息", Toast.LENGTH_LONG).show();
            return;
        }
        if (withdrawableAmount < 2.0) {
            ToastUtils.makeText(MyAccountActivity.this, "暂不可提现，可提现金额不可小于最低提现金额2元", Toast.LENGTH_LONG).show();
            return;
        }
        submitWithdraw();
    }

    /**
     * Sends the session, uid and app id, plus the unionid when one is given. errcode 0 marks the
     * account as bound and stores the nickname, openid and mini program path. 40002 marks it as
     * unbound but still stores the path that launchMiniProgram uses. Any other code, or a network
     * error, leaves the state unchanged.
     */
    private void checkWechatBind(String unionId) {
        HashMap<String, String> prams = new HashMap<>();
        prams.put("sessionid", App.getAccount(context).getSessionid());
        prams.put("uid", App.getAccount(context).getUid());
        prams.put("bindAppid", wxAppId);
        if (unionId != null) prams.put("unionid", unionId);

        String url = App.baseUrl + "/pc/recommend/checkwechatbind";
        HttpUtils.request(context, TAG, url, "【推荐有礼】检查是否绑定帮考学习中心", prams, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseBindResult(response);
            }

            public void parseBindResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.optInt("errcode");
                    switch (errcode) {
                        case 0:
                            isWxBound = true;
                            String headimage = jsonObject.optString("headimage");
                            nickName = jsonObject.optString("nickname");
                            openId = jsonObject.optString("openid");
                            miniProgramPath = jsonObject.optString("wechatMiniUrl");//微信小程序url
                            // The nickname arrives Base64-encoded. The decoded form is shown, and
                            // the raw value is the fallback when decoding yields an empty string.
                            final String decodedNickname = new String(Base64.decode(nickName.getBytes(), Base64.DEFAULT));
                            // View updates are posted to the UI thread. Only the captured
                            // decodedNickname and headimage locals are final.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(headimage)) {
                                        avatarImage.setImageUrl(headimage, App.imageLoader);
                                        if (TextUtils.isEmpty(decodedNickname)) {
                                            bindingText.setText(nickName);
                                        } else {
                                            bindingText.setText(decodedNickname);
                                        }
                                    } else {
                                        // With no avatar URL, the default icon and bind prompt are
                                        // shown even though isWxBound is already true.
                                        avatarImage.setImageDrawable(getResources().getDrawable(R.mipmap.default_icon));
                                        bindingText.setText("绑定微信号");
                                    }
                                }
                            });
                            break;
                        case 40002:
                            isWxBound = false;
                            miniProgramPath = jsonObject.optString("wechatMiniUrl");//微信小程序url
                            break;
                        default:
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Holds the nickname exactly as the server sent it, still encoded. submitWithdraw sends this
     * raw value.
     */
    private String nickName;

    /**
     * Request code 2057 routes the reply to the first case of onJsonResponse.
     */
    private void loadWithdrawInfo() { //申请提现前请求展示页
        HashMap<String, String> pdata = new HashMap<>();
        pdata.put("sessionid", App.getAccount(context).getSessionid());
        pdata.put("uid", App.getAccount(context).getUid());

        requestApiWithCode(App.baseUrl + "/fanli/getCertificationInfo", "【推荐有礼】获取可提现金额和实名认证信息", pdata, 2057);

    }

    /**
     * Written when a 2057 reply is displayed, and shown again after a successful withdrawal.
     */
    private String amountText;

    /**
     * The amount is taken from the displayed text, which is the String form of a Double; for
     * example 12.5 becomes "12.5" and 2 becomes "2.0". openId and nickName come from the binding
     * check, which checkAndWithdraw requires to have succeeded.
     */
    private void submitWithdraw() {
        HashMap<String, String> pdata = new HashMap<>();
        pdata.put("sessionid", App.getAccount(context).getSessionid());
        pdata.put("uid", App.getAccount(context).getUid());
        pdata.put("trueName", nameEditText.getText().toString());
        pdata.put("idCardNo", cardEditText.getText().toString());
        pdata.put("market", App.channel);
        pdata.put("amount", withdrawMoneyText.getText().toString());
        pdata.put("openId", openId);
        pdata.put("nickName", nickName);

        requestApiWithCode(App.baseUrl + "/fanli/withdrawals", "【推荐有礼】申请提现", pdata, 2064);
    }

    @Override
    protected void onJsonResponse(JSONObject result, int requestCode) {
        super.onJsonResponse(result, requestCode);
        switch (requestCode) {
            case 2057: //申请提现前请求展示页
                if (result != null) {
                    // Gson maps the whole reply into userMessage. The amount and exchange count
                    // are read from the raw JSON, and only when withdrawalsamount is non-empty;
                    // otherwise the previous values stay.
                    userMessage = new Gson().fromJson(result.toString(), AccountUserMessage.class);
                    if (!(userMessage.getWithdrawalsamount().isEmpty())) {
                        String number = result.optString("withdrawalsamount");
                        withdrawableAmount = Double.valueOf(number);
                        exchangeNum = result.optString("exchangeNum");
                    }
                    // Only "0" counts as unbound; any other value sets isBound.
                    if (userMessage.getIsBind().equals("0")) {
                        isBound = false;
                    } else {
                        isBound = true;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!(userMessage.getIdCardNo().isEmpty())) {
                                hasIdCard = true;
                            } else {
                                hasIdCard = false;
                            }
                            // Converts the Double for display; for example, 2.0 becomes "2.0".
                            amountText = "" + String.valueOf(withdrawableAmount);
                            withdrawMoneyText.setText(amountText);
                            totalWithdrawText.setText(exchangeNum);
                            showReceiveAccount();
                        }
                    });
                }
                break;
            case 2064: //提交提现申请
                if (result != null) {
                    final int errcode = result.optInt("errcode");
                    final String errmsg = result.optString("errmsg");
                    // Success starts a fresh 2057 load, which is asynchronous. The UI runnable
                    // below therefore re-shows the values held before that reload, and the
                    // reload's own reply overwrites them later.
                    if (errcode == 0) {
                        loadWithdrawInfo();
                        // Puts the submit text back into its unselected state after a successful
                        // submission.
                        commitNoSelectText.setVisibility(View.VISIBLE);
                        commitSelectText.setVisibility(View.GONE);
                        ToastUtils.makeText(MyAccountActivity.this, "提现成功，待审核...", Toast.LENGTH_SHORT).show();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                totalWithdrawText.setText(exchangeNum);
                                withdrawMoneyText.setText(amountText);
                            }
                        });

                    } else {
                        ToastUtils.makeText(MyAccountActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 4630:
                if (result != null) {
                    result.optString("errcode");
                    result.optString("errmsg");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void sendErrorMessage(int requestCode, int errorCode, String errorMessage) {
        switch (requestCode) {
            case 4630:
                break;
            case 2064: //提交提现申请
                ToastUtils.makeText(MyAccountActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                break;
            default:
                super.sendErrorMessage(requestCode, errorCode, errorMessage);
                break;
        }
    }

    /**
     * Opens the mini program at the path taken from the last checkwechatbind reply. That path may
     * be null if no reply has arrived yet.
     */
    private void launchMiniProgram() {
        if (wxApi != null) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = WxConfig.miniProgramId; // 填小程序原始id
            req.path = miniProgramPath;
            req.miniprogramType = 0;
            wxApi.sendReq(req);
        } else {
            ToastUtils.makeText(this, "初始化失败,微信唤起失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the whole row toggles the checkbox. validateInput does not look at the
            // checkbox; checkAndWithdraw checks it separately.
            case R.id.id_ll_four://===切换勾选状态===
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                } else {
                    agreeCheckBox.setChecked(true);
                }
                validateInput();
                break;
            case R.id.id_binding://====绑定微信号====
                if (!isWxBound) {
                    startWxAuth();
                } else {
                    ToastUtils.makeText(context, "已绑定微信公众号", Toast.LENGTH_LONG).show();
                }
                break;
            // These three views share one handler, so each of them must pass validateInput before
            // checkAndWithdraw runs.
            case R.id.id_image_commit://===完成===
            case R.id.tv_commit_no_select:
            case R.id.tv_commit_select:
                if (validateInput()) {
                    checkAndWithdraw();
                }
                break;
            case R.id.id_tv_look_account://===账户详情===
                startActivity(new Intent(this, AccountDetailActivity.class));
                break;
            case R.id.tv_account_details://===提现明细===
                startActivity(new Intent(this, WithdrawListActivity.class));
                break;
            default:
                break;
        }

    }

    //====刷新界面，获取当前可提现金额=====
    @Override
    public void onResume() {
        super.onResume();
        // The global flag is cleared after finish() so that it fires once. Execution still
        // continues to the reload below.
        if (App.finishOnResume) {
            finish();
            App.finishOnResume = false;
        }
        // onResume follows onCreate, so a first launch issues the 2057 request twice. Returning
        // from WeChat also refreshes the data.
        loadWithdrawInfo();
        // After a token exchange, this re-checks the binding with the unionid so that the bound
        // state and the avatar update.
        if (pendingUnionId != null) {
            checkWechatBind(pendingUnionId);
        }
    }

    /**
     * Builds the OAuth token URL from the inherited app id, app secret and the polled
     * authorisation code. The reply supplies the openid and unionid, which enable the resume-time
     * binding check and the launch of the mini program.
     */
    private void requestWxAccessToken() {
        final String requestURL = App.wxApiUrl + "/sns/oauth2/access_token"
                + "?appid=" + wxAppId
                + "&secret=" + wxAppSecret
                + "&code=" + wxAuthCode
                + "&grant_type=authorization_code";

        HttpUtils.request(context, TAG, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseTokenResult(response);
            }

            public void parseTokenResult(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The value is discarded, but getString throws when the key is absent, so
                        // a reply without a token goes to the catch block and shows the retry
                        // toast.
                        jsonObject.getString("access_token");
                        authOpenId = jsonObject.getString("openid");
                        unionId = jsonObject.getString("unionid");

                        pendingUnionId = unionId;
                        if (pendingUnionId != null) {
                            launchMiniProgram();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.makeText(context, "微信授权失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null body is only logged; the user sees no message.
                    LogUtils.logError("返回字符串为空", App.wxApiUrl + "/sns/oauth2/access_token");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the auth-code poll so it cannot keep posting after the activity is gone.
        handler.removeCallbacks(bindRetryTask);
        super.onDestroy();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Tries dark status-bar text first and sets a fixed colour only if that call reports
        // failure.
        if (!StatusBarUtils.setDarkFont(this, true)) {
            StatusBarUtils.setColor(this, 1426063360);
        }
    }
}
