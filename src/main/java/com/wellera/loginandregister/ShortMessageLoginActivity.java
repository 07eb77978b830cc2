/*
 * Drives the SMS-code login screen, plus WeChat authorization login and a trial login. The phone
 * field reformats digits into groups of 3-4-4 as the user types. The get-code button then runs a
 * chain: it fetches a random value and SMS token, asks the server to send a code, starts a
 * 60-second countdown, and opens VerificationCodeLoginActivity. WeChat login works differently: it
 * sends an auth request, then polls every 500 ms until wxAuthCode is filled. It then fetches an
 * access token and the user profile, and posts them to the bind endpoint. Every successful login
 * path ends in fetchHomeCourse, which picks the next screen from the user's saved exam courses and
 * finishes all other activities.
 */
package com.wellera.loginandregister;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.RegistrationAgreementActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.activities.SelectExaminTwoActivity;
import com.wellera.bean.Account;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.ConfigUtils;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.DialogBuilder;
import com.wellera.view.ToastUtils;
import com.wellera.settings.AppSettings;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortMessageLoginActivity extends BaseActivity {

    private TextView tryView;
    private ImageView clearIv;
    private EditText phoneEdit;
    private TextView userptView;
    private TextView getCodeView;
    private TextView passwordLoginView;
    private TextView getCodeDisabledView;
    private TextView messageView;
    /**
     * Seconds left in the SMS resend countdown, written by the timer's ticks; any value above zero
     * keeps the enabled get-code button hidden while the phone text changes.
     */
    private long countdownSeconds = 0;
    private ImageView wxLoginIv;
    /**
     * Static so other classes can reach the WeChat API used for the current login; it is set from
     * wxApi just before an auth request is sent.
     */
    public static IWXAPI loginWxApi;
    private PrefsHelper prefs;
    private boolean isOnline;
    /**
     * Static so the static parseHomeCourse can write to the same preferences; parseHomeCourse
     * rebuilds it when it is still null.
     */
    private static PrefsHelper.PrefsEditor prefsEditor;
    private ImageView backIv;
    private Account account = new Account();
    private String phone;
    /**
     * Random value from the getrandom step, stored when errcode is 0.
     */
    private String random;
    /**
     * Token from the getrandom step; it must be set before requestSmsCode runs, because it is sent
     * as sendsms_token.
     */
    private String smsToken;
    /**
     * Code returned with a successful sendsms response; it is forwarded to
     * VerificationCodeLoginActivity as the "code" extra.
     */
    private String smsCode;
    /**
     * Static source tag for WeChat login; it is set to "1" when an auth request is sent, and later
     * passed as the "source" parameter to the bind endpoint.
     */
    public static String wxSource;
    private String openId;
    private String unionId;
    private String headImage;
    private String nickName;
    private OneKeyLoginHelper loginHelper;
    private CheckBox agreeCheck;
    /**
     * Resend countdown started after each successful SMS send; onDestroy cancels it so its ticks
     * stop touching views after the screen is gone.
     */
    CountDownTimer countDownTimer;

    /**
     * Loads preferences before anything reads them: the agreement dialog checks isFirstOpen, and
     * the handlers write through prefsEditor. It then builds the views and asks the server whether
     * to show the trial-login entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_short_messagelogin_layout);
        prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        showAgreementDialog(prefs, context);
        setUpViews();
        requestAdList();
    }

    /**
     * 显示用户协议、隐私政策弹框
     *
     * @param prefs   用于保存信息，这样可以使弹框只显示一次
     * @param context 界面 Context
     */
    public static void showAgreementDialog(PrefsHelper prefs, final Context context) {
        // The flag defaults to true, so the dialog appears until acceptAgreement stores false;
        // declining leaves the flag untouched, so the dialog returns next time.
        if (!prefs.getBoolean("isFirstOpen", true)) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // Not cancelable, so back or an outside touch cannot close the dialog; only its two
        // buttons can.
        dialog.setCancelable(false);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.act_agreement_dialog, null);

        //requestWindowFeature()必须写在setContentView()之前
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is made full width with a transparent, unpadded decor view, so the inflated
        // layout draws its own background edge to edge.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams lp =
                    dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
        }

        TextView content_tv = dialogView.findViewById(R.id.content_tv);
        TextView notuse_tv = dialogView.findViewById(R.id.notuse_tv);
        notuse_tv.setOnClickListener(v -> dismissDialog(dialog, v));
        TextView okuse_tv = dialogView.findViewById(R.id.okuse_tv);
        okuse_tv.setOnClickListener(v -> acceptAgreement(prefs, dialog, v));

        // If building the spans throws, for example because a title is not found and indexOf
        // returns -1, the exception is only printed. The dialog still shows, but without this
        // styled text being applied.
        try {
            String appName=context.getResources().getString(R.string.app_name);
            String contentStr = "感谢您使用"+appName+"APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            // Both indexes point at the opening bracket of each six-character bracketed title, so
            // index + 6 covers the title including both brackets.
            int userIndex = contentStr.indexOf("《用户协议》");
            int privacyIndex = contentStr.indexOf("《隐私政策》");

            SpannableString sStr = new SpannableString(contentStr);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyPolicy(context);
                }
            };
            // Makes the first bracketed title tappable; the six characters from userIndex are
            // exactly that title.
            sStr.setSpan(clickableSpan, userIndex, userIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUserAgreement(context);
                }
            };
            sStr.setSpan(clickableSpan2, privacyIndex, privacyIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Draws the title in the theme color with the underline turned off, so the link stands
            // out by color alone.
            UnderlineSpan underlineSpanUser = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            sStr.setSpan(underlineSpanUser, userIndex, userIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpanAgree = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            sStr.setSpan(underlineSpanAgree, privacyIndex, privacyIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content_tv.setText(sStr);
            // LinkMovementMethod is required for ClickableSpan taps to reach onClick; without it
            // the spans only change how the text looks.
            content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * 点击不同意
     *
     * @param dialog 弹出窗口
     * @param v      点击的控件
     */
    private static void dismissDialog(Dialog dialog, View v) {
        // Closes the dialog without saving anything, so isFirstOpen stays true and any click on
        // the login screen shows the dialog again.
        dialog.dismiss();
    }

    /**
     * 点击同意并使用
     *
     * @param prefs  用于保存弹框这个IsFirstOpen的值，让这个弹框只显示一次
     * @param dialog 弹出窗口
     * @param v      点击的控件
     */
    private static void acceptAgreement(PrefsHelper prefs, Dialog dialog, View v) {
        // Writes isFirstOpen = false with apply(), so the dialog is not shown again and
        // clickListener stops blocking clicks.
        PrefsHelper.PrefsEditor edit = prefs.edit();
        edit.putBoolean("isFirstOpen", false);
        edit.apply();
        dialog.dismiss();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Asks for dark status-bar icons; if that call reports failure, it falls back to a
        // translucent black bar (alpha 0x55) so light icons stay readable.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    private void setUpViews() {
        // isOnline comes from the launching intent and means the session ended because the account
        // signed in elsewhere; the notice's confirm button only hides the loading indicator.
        if (isOnline) {
            DialogBuilder.create(context)
                    .setContent("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER)
                    .setPositiveButton("我知道了", this::onDialogConfirm).show();
        }
        agreeCheck = findViewById(R.id.login_xieyi_check);
        tryView = findViewById(R.id.try_tv);
        tryView.setOnClickListener(clickListener);
        userptView = findViewById(R.id.userpt_tv);
        passwordLoginView = findViewById(R.id.passwordlogin_tv);
        clearIv = findViewById(R.id.clear_iv);
        backIv = findViewById(R.id.gobcak_iv);
        wxLoginIv = findViewById(R.id.wxlogin_iv);
        // When this config flag is set, WeChat login is hidden and the back icon switches to the
        // dark variant.
        if (ConfigUtils.getFlag(0, false)) {
            wxLoginIv.setVisibility(View.GONE);
            backIv.setImageResource(R.mipmap.toback_black);
        }
        phoneEdit = findViewById(R.id.enterNum_et);
        getCodeView = findViewById(R.id.getshortokenter_btn);
        getCodeDisabledView = findViewById(R.id.getshortnoenter_btn);
        messageView = findViewById(R.id.loginmessage_tv);
        clearIv.setOnClickListener(clickListener);
        passwordLoginView.setOnClickListener(clickListener);
        getCodeView.setOnClickListener(clickListener);
        wxLoginIv.setOnClickListener(clickListener);
        // The watcher formats the number and switches between the enabled and disabled get-code
        // buttons.
        phoneEdit.addTextChangedListener(phoneWatcher);

        String contentStr = "登录代表同意《用户协议》和《隐私政策》";
        // The title text has no brackets here, so 1 is subtracted to start at the opening bracket.
        // In this string the first bracket sits at index 6, so userIndex is 6 and the span covers
        // 6 to 12; the second title starts at index 14, so privacyIndex is 13 and its span ends at
        // 19, the string's length.
        int userIndex = contentStr.indexOf("用户协议") - 1;
        int privacyIndex = contentStr.indexOf("隐私政策") - 1;

        SpannableString sStr = new SpannableString(contentStr);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy(context);
            }
        };
        sStr.setSpan(clickableSpan, userIndex, userIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserAgreement(context);
            }
        };
        sStr.setSpan(clickableSpan2, privacyIndex, privacyIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan underlineSpanUser = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        };
        sStr.setSpan(underlineSpanUser, userIndex, userIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpanAgree = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        };
        sStr.setSpan(underlineSpanAgree, privacyIndex, privacyIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        userptView.setText(sStr);
        userptView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Confirm callback of the signed-in-elsewhere notice; the index and view arguments are
     * ignored.
     */
    private void onDialogConfirm(int index, View view) {
        hideLoading();
    }

    /**
     * Keeps the phone field in the form "ddd dddd dddd", 13 characters for 11 digits. It then
     * updates the buttons and the phone field from that formatted text.
     */
    TextWatcher phoneWatcher = new TextWatcher() {

        // Last text seen by onTextChanged; afterTextChanged reads its length to decide which
        // get-code button to show.
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;

            // For empty text, it hides the clear icon and skips formatting. lastText is still set,
            // to an empty sequence, for afterTextChanged.
            if (lastText == null || lastText.length() == 0) {
                clearIv.setVisibility(View.GONE);
                return;
            }
            // Rebuilds the text with spaces stripped. Each time the builder reaches length 4 or 9,
            // a space goes in before the newest digit. For example, after "1381" it becomes "138
            // 1", and after "138 12345" it becomes "138 1234 5".
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) != ' ')
                    stringBuilder.append(s.charAt(i));
                if (stringBuilder.length() == 4 || stringBuilder.length() == 9) {
                    if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ')
                        stringBuilder.insert(stringBuilder.length() - 1, ' ');
                }
            }
            // Only rewrites the field when the formatting changed something. The setText below
            // fires this watcher again, and on that pass the text already matches, which stops the
            // recursion.
            if (!stringBuilder.toString().equals(s.toString())) {
                // Works out the caret position. When the character at start in the new text is a
                // space, an insert (before == 0) moves past it and a delete moves back before it.
                // Otherwise a one-character delete moves back one place.
                int index = start + 1;
                if (start > stringBuilder.length() || start < 0) {
                    return;
                }
                if (stringBuilder.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                phoneEdit.setText(stringBuilder.toString());
                phoneEdit.setSelection(index);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a countdown runs, the enabled button stays hidden whatever is typed; otherwise
            // only a full 13-character formatted number enables it.
            if (countdownSeconds > 0) {
                getCodeView.setVisibility(View.GONE);
            } else {
                if (lastText.length() == 13) {
                    getCodeDisabledView.setVisibility(View.GONE);
                    getCodeView.setVisibility(View.VISIBLE);
                } else {
                    getCodeDisabledView.setVisibility(View.VISIBLE);
                    getCodeView.setVisibility(View.GONE);
                }
            }
            if (lastText.length() > 0) {
                clearIv.setVisibility(View.VISIBLE);
            }
            // Keeps the formatted text, spaces included, in phone; the get-code click replaces it
            // with the 11 bare digits before sending.
            phone = phoneEdit.getText().toString();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator left from before another screen opened, and marks the
        // one-key auth as cancelled when the user returns here.
        hideLoading();
        OneKeyLoginHelper.isAuthCancelled = true;
    }

    /**
     * Every click first checks isFirstOpen. Until the agreement is accepted, any tap just shows
     * the agreement dialog again and does nothing else.
     */
    private SafeClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            if (prefs.getBoolean("isFirstOpen", true)) {
                showAgreementDialog(prefs, context);
                return;
            }
            switch (v.getId()) {
                case R.id.wxlogin_iv://微信登录
                    // WeChat login and SMS login both require the agreement checkbox; without it
                    // they only show a toast.
                    if (!agreeCheck.isChecked()) {
                        ToastUtils.makeText(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    loginWxApi = wxApi;
                    if (loginWxApi.isWXAppInstalled()) {
                        wxSource = "1";
                        // Marks an auth as pending and clears the old code, so the poller waits
                        // for a new one instead of reusing a value from an earlier attempt.
                        wxAuthPending = true;
                        wxAuthCode = "";
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo";
                        loginWxApi.sendReq(req);
                        // 启动轮询
                        uiHandler.removeCallbacks(wxAuthPoller);
                        uiHandler.post(wxAuthPoller);
                    } else {
                        ToastUtils.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.btn_1://微信一键登录
                    startActivity(new Intent(context, WxLoginActivity.class));
                    break;
                case R.id.btn_2://账号密码登录
                    startActivity(new Intent(context, PassWordLoginActivity.class));
                    break;
                case R.id.btn_3:
                    loginHelper.startOneKeyLogin();
                    break;
                case R.id.clear_iv:
                    phoneEdit.setText("");
                    clearIv.setVisibility(View.GONE);
                    messageView.setTextColor(getResources().getColor(R.color.g222222));
                    messageView.setText("未注册的手机号码验证后将自动创建账号");
                    break;
                case R.id.getshortokenter_btn:
                    if (!agreeCheck.isChecked()) {
                        ToastUtils.makeText(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String num = phoneEdit.getText().toString();
                    // Cuts the spaces out of the 13-character formatted text. For "138 1234 5678",
                    // the three pieces are 138, 1234 and 5678, giving 11 digits. The button is
                    // only visible when the text has 13 characters, which this slicing relies on.
                    phone = num.substring(0, 3) + num.substring(4, 8) + num.substring(9, 13);
                    LogUtils.d(logTag,"Tel: Phone======"+phone.length());
                    if (phone.length() == 11) {//对手机号长度进行判断
                        requestRandom(phone);
                    } else {
                        messageView.setTextColor(getResources().getColor(R.color.gd12513));
                        messageView.setText("手机号格式错误，请重新输入");
                    }
                    break;
                case R.id.try_tv:
                    initFields();
                    break;
                case R.id.passwordlogin_tv:
                    // Finishes any open MainActivity before opening password login.
                    App.finishActivitiesOf(MainActivity.class);
                    String TelPhone = "";
                    Intent intent = new Intent(ShortMessageLoginActivity.this, PassWordLoginActivity.class);
                    //考虑到 phoneEdit.getText() 获取的内容可能为 null 的问题
                    if (!"".contentEquals(phoneEdit.getText()) && phoneEdit.getText().length() > 0) {
                        TelPhone = phoneEdit.getText().toString();
                        if (TelPhone.length()<13) {
                            TelPhone = "";
                        } else {
                            TelPhone = TelPhone.substring(0, 3) + TelPhone.substring(4, 8) + TelPhone.substring(9, 13);
                        }
                        intent.putExtra("ShortMsgTel", TelPhone);
                        phoneEdit.setText("");
                    }
                    LogUtils.d(logTag,"onClick: TelPhone======"+TelPhone);
                    LogUtils.d(logTag,"onClick: TelPhone======"+TelPhone.length());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Checks wxAuthCode every 500 ms on the UI handler. It keeps rescheduling itself until the
     * code is non-empty, then starts the token exchange once and stops.
     */
    private Runnable wxAuthPoller = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                uiHandler.postDelayed(this, 500);
            } else {
                requestWxAccessToken();
            }
        }
    };

    /**
     * what == 1 is sent by handleAdList when the server enables trial login; the try button shows
     * only if App.isInitialized was set first.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (App.isInitialized) {
                        tryView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Trades the authorization code for an access token using the app id, secret and code as query
     * parameters. On success the token and openid go on to requestUserInfo.
     */
    private void requestWxAccessToken() {
        String url = App.wxApiUrl + "/sns/oauth2/access_token?" +
                "appid=" + wxAppId +
                "&secret=" + wxAppSecret +
                "&code=" + wxAuthCode +
                "&grant_type=authorization_code";
        HttpUtils.request(context, logTag, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleAccessTokenResponse(response);
            }

            public void handleAccessTokenResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject wxResponse = new JSONObject(response);
                        // A response carrying errcode is an error, shown as a toast. Without
                        // errcode, all three fields must be present, or getString throws and the
                        // chain stops in the catch.
                        if (wxResponse.has("errcode")) {
                            uiHandler.post(() -> {
                                ToastUtils.makeText(context, "发生了错误，错误码：" + wxResponse.optString("errcode"), Toast.LENGTH_SHORT).show();
                            });
                        } else {
                            final String accessToken = wxResponse.getString("access_token");
                            openId = wxResponse.getString("openid");
                            unionId = wxResponse.getString("unionid");

                            // Saves unionid both in AppSettings and in preferences under
                            // WX_unionid before the profile request starts.
                            AppSettings.getInstance().saveUnionId(context, unionId);
                            prefsEditor.putString("WX_unionid", unionId);
                            prefsEditor.apply();

                            // Continues on the UI handler. requestUserInfo reads the openId field
                            // set just above.
                            uiHandler.post(() -> {
                                onAccessTokenReady(accessToken);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e("返回字符串为空", url);
                }
            }

            private void onAccessTokenReady(String accessToken) {
                requestUserInfo(accessToken, openId);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Fetches the WeChat profile; the avatar URL and nickname are kept in fields and AppSettings,
     * and then passed to bindWxAccount together with the earlier openid and unionid.
     */
    private void requestUserInfo(String accessToken, final String openId) {
        String url = App.wxApiUrl + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        HttpUtils.request(context, logTag, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleUserInfoResponse(response);
            }

            public void handleUserInfoResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject wxResponse = new JSONObject(response);
                        // Both keys are required; if either is missing, getString throws, the
                        // catch prints it and no bind request is sent.
                        headImage = wxResponse.getString("headimgurl");
                        nickName = wxResponse.getString("nickname");

                        AppSettings.getInstance().saveWxUserInfo(context, openId, nickName, headImage);

                        uiHandler.post(() -> {
                            onUserInfoReady(openId);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e("返回字符串为空", url);
                }
            }

            private void onUserInfoReady(String openId) {
                bindWxAccount(wxSource, openId, unionId, headImage, nickName);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Posts the WeChat identity to the bind endpoint with a loading indicator shown;
     * handleWxLoginResult or onBindError hides it again.
     */
    private void bindWxAccount(String type, final String openid, String unionid, String headimg, String nickName) {
        showLoading("页面加载中，请稍候..", true);
        HashMap<String, String> params = BaseParamsBuilder.build(this);
        params.put("market", App.channel);
        params.put("source", type);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("headimage", headimg);
        // The nickname is sent Base64-encoded without line breaks, from its ISO-8859-1 bytes.
        String encodedNick = Base64.encodeToString(nickName.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
        params.put("nickname", encodedNick);
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        // Reports the installed WeChat's supported API level, read through loginWxApi, which the
        // WeChat click set.
        params.put("weixin_version", String.valueOf(loginWxApi.getWXAppSupportAPI()));
        HttpUtils.request(context, logTag, App.baseUrl + "/bindThird/thirdauth", "【登录_注册】微信登录",
                params, response -> handleWxLoginResult(type, openid, unionid, headimg, nickName, response), error -> onBindError(error));
    }

    /**
     * Chooses one of three outcomes. errcode "-1" means the WeChat identity has no account yet, so
     * the binding screen opens with the profile data. errmsg "ok" saves the account and login
     * flags and goes on to fetchHomeCourse. Numeric errcode 40002 shows the server message. Any
     * other response does nothing.
     */
    private void handleWxLoginResult(String type, String openid, String unionid, String headimg, String nickName, String s) {
        hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(s);
            String errmsg = jsonObject.optString("errmsg");
            String errcode = jsonObject.optString("errcode");
            if ("-1".equals(errcode)) {//未绑定，跳转绑定页面
                Intent intent = new Intent(context, BindingWxActivity.class);
                intent.putExtra("openid", openid);
                intent.putExtra("unionid", unionid);
                intent.putExtra("headimgurl", headimg);
                intent.putExtra("nick", nickName);
                startActivityForResult(intent, 0);
            } else if ("ok".equals(errmsg)) {
                Gson gson = new Gson();
                // Maps the whole response onto Account, so the account fields come straight from
                // the top level of the JSON.
                Account acc = gson.fromJson(jsonObject.toString(), Account.class);
                App.saveAccount(context, acc);
                prefsEditor.putBoolean("login_state", true);
                prefsEditor.putBoolean("weixinlogin", true);
                prefsEditor.putString("account_user", acc.getUsername());
                prefsEditor.putString("source", type);
                prefsEditor.putString("openid", openid);
                prefsEditor.putString("unionid", unionid);
                prefsEditor.putBoolean("is_checked", true);
                prefsEditor.putString("sessionid",acc.getSessionid());
                prefsEditor.apply();
                // false marks a regular, non-trial login; handleUuidLogin sets true and stores it
                // as isTryLogin.
                App.hasUpdate = false;
                fetchHomeCourse(context, handler);
            } else if (jsonObject.optInt("errcode") == 40002) {
                ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onBindError(VolleyError error) {
        hideLoading();
        onNetworkError(273);
    }

    /**
     * Shared by every login path once the account is saved. It needs App.getAccount to already
     * return the new session id and uid, which is why callers save the account before calling it.
     */
    public static void fetchHomeCourse(Context context, Handler handler) {
        App.finishActivitiesOf(MainActivity.class);
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("sessionid", App.getAccount(context).getSessionid());
        queryMap.put("uid", App.getAccount(context).getUid());
        queryMap.put("market", App.channel);
        HttpUtils.request(context, context.getClass().getSimpleName(), App.baseUrl + "/exam/findUserInterestCourse",
                "【首页】第四步_获取首页顶部选择的考试及科目",
                queryMap, s -> parseHomeCourse(context, s), error -> onHomeCourseError(context, error));
    }

    /**
     * Runs only when errcode is 0. It first updates the member flags for the course already
     * current, then builds the exam choice, saves it and opens the next screen.
     */
    private static void parseHomeCourse(Context context, String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                JSONArray courseList = jsonObject.optJSONArray("courseList");
                if (courseList != null && courseList.length() > 0) {
                    for (int i = 0; i < courseList.length(); i++) {
                        JSONObject jo = courseList.getJSONObject(i);
                        String id = jo.optString("id");
                        // Only the entry whose id matches the current course changes the member
                        // state; entries without isMember leave it as it was.
                        if (App.getInstance().currentCourse != null &&
                                !TextUtils.isEmpty(App.getInstance().currentCourse.getId()) &&
                                id.equals(App.getInstance().currentCourse.getId())) {
                            if (jo.has("isMember")) {
                                String isMember = jo.optString("isMember");
                                if (isMember.equals("1")) {
                                    App.adsEnabled = true;
                                    App.wxAppId = id;
                                } else {
                                    App.adsEnabled = false;
                                    App.wxAppId = "";
                                }
                            }
                        }
                    }
                }
                Gson gson = new Gson();
                HomeSelectCourse homeSelectCourse = gson.fromJson(jsonObject.toString(), HomeSelectCourse.class);
                // The interest exam's title, category and short title are copied into three
                // places: the parsed object, MainActivity.selectedCourse and App.homeCourses. Each
                // is created first if it is null.
                JSONObject interestExam = jsonObject.optJSONObject("interestExam");
                if (interestExam != null && homeSelectCourse != null) {
                    String examTitle = interestExam.optString("examTitle");
                    int categoryId = interestExam.optInt("categoryId");
                    String shortTitle = interestExam.optString("shortTitle");
                    int categoryStudyType = interestExam.optInt("categoryStudyType");
                    homeSelectCourse.setCategoryStudyType(categoryStudyType);
                    homeSelectCourse.setExamTitle(examTitle);
                    homeSelectCourse.setCategoryId(categoryId);
                    homeSelectCourse.setShortTitle(shortTitle);
                    if (MainActivity.selectedCourse == null) {
                        MainActivity.selectedCourse = new HomeSelectCourse();
                    }
                    MainActivity.selectedCourse.setExamTitle(examTitle);
                    MainActivity.selectedCourse.setCategoryId(categoryId);
                    MainActivity.selectedCourse.setShortTitle(shortTitle);
                    if (App.getInstance().homeCourses == null) {
                        App.getInstance().homeCourses = new HomeSelectCourse();
                    }
                    App.getInstance().homeCourses.setExamTitle(examTitle);
                    App.getInstance().homeCourses.setCategoryId(categoryId);
                    App.getInstance().homeCourses.setShortTitle(shortTitle);
                    JSONArray examCourseList = interestExam.optJSONArray("courseList");
                    if (examCourseList != null && examCourseList.length() > 0) {
                        List<HomeSelectCourse.CourseListBean> courseListBeans = new ArrayList<>();
                        for (int i = 0; i < examCourseList.length(); i++) {
                            // Each course entry is parsed from its JSON text, and the same list
                            // instance is then shared by all three holders.
                            HomeSelectCourse.CourseListBean courseListBean = gson.fromJson(examCourseList.optString(i), HomeSelectCourse.CourseListBean.class);
                            courseListBeans.add(courseListBean);
                        }
                        homeSelectCourse.setCourseList(courseListBeans);
                        App.getInstance().homeCourses.setCourseList(courseListBeans);
                        MainActivity.selectedCourse.setCourseList(courseListBeans);
                        // Makes the first course of the interest exam the current course in App
                        // and in MainActivity; this line runs only when that list has at least one
                        // entry.
                        App.getInstance().currentCourse = homeSelectCourse.getCourseList().get(0);
                        MainActivity.currentCourse = App.getInstance().currentCourse;
                    }
                }

                //保存 本地 app 顶部选择的考试及科目（第四步：接口返回数据）
                if (prefsEditor == null) {
                    prefsEditor = new PrefsHelper(context, null, Context.MODE_PRIVATE).edit();
                }
                // Saves the whole parsed choice as JSON under App_category, including when it has
                // no course list.
                prefsEditor.putString("App_category", (new Gson()).toJson(homeSelectCourse));
                prefsEditor.apply();

                Intent intent = new Intent(context, SelectExaminActivity.class);
                if ("com.bkquestionbank".equals("com.wellera")) {
                    intent = new Intent(context, SelectExaminTwoActivity.class);
                }
                // With no courses the user goes to exam selection; otherwise MainActivity opens
                // with the parsed choice. App.finishAll then closes the rest, this screen
                // included.
                if (EmptyCheckUtils.isEmpty(homeSelectCourse.getCourseList())) {
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("homeSelectCourse", homeSelectCourse);
                    context.startActivity(intent);
                }
                App.finishAll();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onHomeCourseError(Context context, VolleyError error) {
        showNetworkErrorToast(context);
    }

    /**
     * A message with what 1824 carrying a HomeSelectCourse saves it under App_category and opens
     * MainActivity with it; with a null obj it does nothing.
     */
    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse selectCourse = (HomeSelectCourse) msg.obj;
                    prefsEditor.putString("App_category", (new Gson()).toJson(selectCourse));
                    prefsEditor.apply();
                    startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", selectCourse));
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * Third step of SMS login. It needs smsToken from handleRandomResult, which is why it is only
     * called from there.
     */
    private void requestSmsCode(final String phone) {
        //登录---获取短信
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("sendsms_token", smsToken);
        queryMap.put("mobile", phone);
        queryMap.put("market", App.channel);
        showLoadingDefault(false);
        HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/sendsms",
                "【登录_注册】短信注册验证_第三步_发送短信验证码",
                queryMap, response -> handleSmsResult(response), error -> onSmsError(error));
    }

    private void handleSmsResult(String response) {
        hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            final int errcode = jsonObject.optInt("errcode", -1);
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                smsCode = jsonObject.optString("code");
                getCodeDisabledView.setVisibility(View.VISIBLE);
                getCodeView.setVisibility(View.GONE);
                // Counts down 60 seconds in 1-second ticks. Each tick stores the whole seconds
                // left, for example 59000 ms becomes 59, and shows them on the disabled button.
                // onFinish resets the count to 0 and re-enables the button only if the field still
                // holds a full 13-character number.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdownSeconds = millisUntilFinished / 1000;
                        getCodeDisabledView.setText("获取短信验证码" + " (" + countdownSeconds + "s)");
                    }

                    @Override
                    public void onFinish() {
                        countdownSeconds = 0;
                        getCodeDisabledView.setText("获取短信验证码");
                        String num = phoneEdit.getText().toString().trim();
                        if (num.length() == 13) {
                            getCodeDisabledView.setVisibility(View.GONE);
                            getCodeView.setVisibility(View.VISIBLE);
                        } else {
                            getCodeDisabledView.setVisibility(View.VISIBLE);
                            getCodeView.setVisibility(View.GONE);
                        }
                    }
                }.start();
                // start() delivers ticks through a Handler, so the new timer has not ticked yet
                // here; this check sees whatever an earlier timer last left in countdownSeconds.
                if (countdownSeconds == 0) {
                    //关闭一键登录页
                    if(null!=loginHelper) {
                        loginHelper.closeLoginPage();
                    }
                    Intent codeLoginIntent = new Intent(this, VerificationCodeLoginActivity.class);
                    String phoneEditNum=phoneEdit.getText().toString();
                    // Falls back to the raw field text when phone is null or empty, and stops with
                    // a toast if that is empty too; the success toast below is then skipped.
                    if (phone==null) {
                        if (phoneEditNum.isEmpty()) {
                            Toast.makeText(context,"请重新输入手机号",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        codeLoginIntent.putExtra("telphone", phoneEditNum);
                    } else if (phone.isEmpty()) {
                        if (phoneEditNum.isEmpty()) {
                            Toast.makeText(context,"请重新输入手机号",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        codeLoginIntent.putExtra("telphone", phoneEditNum);
                    } else {
                        codeLoginIntent.putExtra("telphone", phone);
                    }
                    codeLoginIntent.putExtra("code", smsCode);
                    startActivity(codeLoginIntent);
                }
                ToastUtils.makeText(context, "验证码发送成功", Toast.LENGTH_LONG).show();
            } else {
                ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSmsError(VolleyError error) {
        hideLoading();
        onNetworkError(273);
    }

    /**
     * Opens the agreement screen with isUserRpt false.
     */
    public static void openUserAgreement(Context context) {
        context.startActivity(new Intent(context, RegistrationAgreementActivity.class).putExtra("isUserRpt", false));
    }

    /**
     * Opens the agreement screen with isUserRpt true.
     */
    public static void openPrivacyPolicy(Context context) {
        context.startActivity(new Intent(context, RegistrationAgreementActivity.class).putExtra("isUserRpt", true));
    }

    /**
     * Despite its endpoint, this response is used only for isShowTryLogin, which controls whether
     * the trial login entry appears.
     */
    private void requestAdList() {
        HashMap<String, String> postMap = new HashMap<>(16);
        postMap.put("type", "openBanner");
        postMap.put("market", App.channel);
        showLoadingDefault(false);
        HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", postMap,
                response -> handleAdList(response), error -> onAdError(error));
    }

    private void handleAdList(String response) {
        hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                String isShowTryLogin = jsonObject.optString("isShowTryLogin");
                if ("1".equals(isShowTryLogin)) {
                    // Sets the flag before sending the message, because handleMessage checks it
                    // before showing the try button.
                    App.isInitialized = true;
                    uiHandler.sendEmptyMessage(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onAdError(VolleyError error) {
        hideLoading();
    }

    /**
     * First step of SMS login. It sends only the device IP, and the response supplies the token
     * that requestSmsCode needs.
     */
    private void requestRandom(String phone) {
        HashMap<String, String> postMap = new HashMap<>(16);
        postMap.put("ip", NetworkUtils.getIpAddress());
        HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/getrandom",
                "【登录_注册】短信注册登录验证_第一步_获取random",
                postMap, response -> handleRandomResult(phone, response), error -> onRandomError(error));
    }

    private void handleRandomResult(String phone, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws when errcode is missing; the catch then only prints it, and no code is
            // requested and no message is shown.
            int errcode = jsonObject.getInt("errcode");
            if (errcode == 0) {
                random = jsonObject.optString("random");
                smsToken = jsonObject.optString("sendsms_token");
                requestSmsCode(phone);
            } else {
                showToastById(R.string.network_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRandomError(VolleyError error) {
        onNetworkError(273);
    }

    @Override
    protected void onNetworkError(int tag) {
        showNetworkErrorToastHere();
    }

    /**
     * Trial login keyed by device parameters from BaseParamsBuilder, merged with the IP and
     * channel.
     */
    private void initFields() {
        HashMap<String, String> postMap = new HashMap<>(16);
        postMap.put("ip", NetworkUtils.getIpAddress());
        postMap.put("market", App.channel);
        HashMap<String, String> params = BaseParamsBuilder.build(this);
        postMap.putAll(params);
        HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/uuidlogin", "【登录_注册】uuid登录", postMap,
                response -> handleUuidLogin(response), error -> onUuidError(error));
    }

    //快速试用登录（接口返回值）
    private void handleUuidLogin(String response) {
        hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.getInt("errcode");
            if (errcode == 0) {
                Gson gson = new Gson();
                account = gson.fromJson(jsonObject.toString(), Account.class);
                // true marks a trial session; it is saved as isTryLogin, and the raw response is
                // saved as app_account.
                App.hasUpdate = true;
                App.saveAccount(context, account);
                prefsEditor.putBoolean("login_state", true);
                prefsEditor.putString("app_account", jsonObject.toString());
                prefsEditor.putString("sessionid", account.getSessionid());
                prefsEditor.putString("uid", account.getUid());
                prefsEditor.putBoolean("isTryLogin", App.hasUpdate);
                prefsEditor.apply();

                fetchHomeCourse(context, handler);
            } else if (errcode == 40002) {
                ToastUtils.makeText(context, "试用失败，请插入SIM卡后重试~", Toast.LENGTH_SHORT).show();
            } else {
                String errmsg = jsonObject.optString("errmsg");
                ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUuidError(VolleyError error) {
        onNetworkError(273);
    }


    @Override
    public void onDestroy() {
        // Cancels a running countdown so its callbacks do not update views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        boolean isTryLogin = App.hasUpdate;
    }

}
