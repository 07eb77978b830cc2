/*
 * Drives the account settings screen: onCreate opens per-user preferences and wires every row, and
 * each onResume asks the server for the setting info (phone, WeChat binding, nickname, email) that
 * updateSettingsView then renders. Taps go through onClick, where clearing the cache works offline
 * but every other row first needs a network connection and then opens another screen or a bottom
 * dialog. Binding WeChat is a chain: the tap sends an SDK auth request, pollRunnable waits for
 * wxAuthCode, then the access token, the user info and the server bind run in turn, each posted on
 * handler and sharing openId, unionId, headImageUrl and nickName through fields. Video quality and
 * practice order are saved locally, the question count and login state on the server, and logging
 * out ends in endLogin.
 */
package com.wellera.activities;

import app.adapter.QuestionNumberAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.SetQuestionNumberData;
import com.wellera.bean.SetUpInfo;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.loginandregister.ShortMessageLoginActivity;
import com.wellera.utils.ConfigUtils;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.DateUtils;
import com.wellera.utils.FileUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ToastUtils;
import com.wellera.settings.AppSettings;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves most rows; onClick tells them apart by view id, so a new row needs
 * both a setOnClickListener call in setUpViews and a case in onClick.
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled only by loadSettingInfo from the server reply, so it stays null until the first
     * successful response and is then passed to the password and phone-number screens.
     */
    private String phoneNumberStr;
    /**
     * Server copy of the bound address; updateSettingsView shows it only when it is longer than
     * five characters, otherwise the row reads as unbound.
     */
    private String email;
    /**
     * 设置界面ID
     */
    private RelativeLayout modifyTelNumLayout,clearCacheLayout,feedbackLayout,destroyAccountLayout, modifyPwdLayout;
    /**
     * Label views filled from server data or local preferences; definitionView's text also serves
     * as the current-quality state that showDefinitionDialog reads back.
     */
    private TextView telNumView, cacheSizeView, logoutView,definitionView,brushTypeView,emailView,userAgreementView;
    /**
     * 微信绑定按钮
     */
    private ImageView wxBindIconView;
    private TextView wxBindNicknameView, versionView;
    /**
     * Reused for every screen launched from onClick; each case overwrites it before startActivity,
     * so no extras carry over between taps.
     */
    private Intent intent;

    private RelativeLayout definitionLayout;
    /**
     * 是否已收到微信授权code
     */
    public boolean codeReceived = false;

    /**
     * 微信绑定
     */
    private boolean wxBound = false;
    /**
     * Set from the settings reply or from the WeChat user-info reply, and shown inside the bound
     * label as the account name.
     */
    private String nickName;
    /**
     * Counts taps on the version label: taps one to three raise it from 0 to 3, the fourth sees 3,
     * shows App.channel and resets to 0, so the toast appears on every fourth tap.
     */
    private int versionTapCount = 0;

    /**
     * 微信绑定需要传递的参数
     */
    private String openId, unionId, headImageUrl;

    /**
     * Editor from settingsPrefs; endLogin writes the login flags through it on logout.
     */
    private PrefsHelper.PrefsEditor settingsEditor;
    /**
     * settingsPrefs is built with a null name in setUpViews, while userPrefs is named per account
     * in onCreate, so practice order is kept separately for each uid.
     */
    private PrefsHelper settingsPrefs, userPrefs;
    private TextView questionNumView;
    /**
     * Selected questions per practice session; "20" is used until loadBrushQuestionNum gets a
     * "num" value, and it decides which option the count dialog marks as chosen.
     */
    private String questionNumber = "20";
    /**
     * Built lazily and cleared on each dialog opening so the adapter always sees exactly the seven
     * fixed options.
     */
    private List<SetQuestionNumberData> questionNumbers;
    private QuestionNumberAdapter questionNumberAdapter;
    /**
     * "0" means smart order and "1" sequential; the "1111111" fallback in setUpViews matches
     * neither, which leaves the label empty and no option highlighted.
     */
    private String brushOrder;
    /**
     * Static and created only on the bind tap; bindWechat later reads the installed WeChat API
     * level from it, so the bind chain depends on that tap having run first.
     */
    public static IWXAPI wxApi;
    /**
     * Set to "1" right before the auth request and sent as the bind "source" parameter.
     */
    public static String wxSource;

    /**
     * Polls on handler every 500 ms until wxAuthCode is no longer empty, then marks the code
     * received and starts the token request; there is no retry limit, so it keeps polling while no
     * code arrives.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                // code还没回来，500ms后再试
                handler.postDelayed(this, 500);
            } else {
                codeReceived = true;
                fetchWechatAccessToken();

            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.set_up_activity_layout);
        // Preferences file name is the uid with a prefix, e.g. uid 42 gives "user_42", so it needs
        // a logged-in account before any view is touched.
        String userName = "user_" + App.getAccount(context).getUid();
        userPrefs = new PrefsHelper(context, userName, Context.MODE_PRIVATE);
        // setUpViews needs userPrefs from the line above, since it reads the practice order from
        // it.
        setUpViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that changes made in the child screens (phone, email,
        // WeChat) appear on return without restarting the activity.
        loadSettingInfo();
    }

    private void setUpViews() {
        // Editor taken once here and kept for endLogin; settings in this file are written through
        // it only on logout.
        settingsPrefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();
        logoutView = (TextView) findViewById(R.id.loginout_rl);
        logoutView.setOnClickListener(this);
        definitionLayout = (RelativeLayout) findViewById(R.id.definition_rl);
        definitionLayout.setOnClickListener(this);
        emailView = (TextView) findViewById(R.id.id_is_has_email);
        findViewById(R.id.id_change_email).setOnClickListener(this);
        findViewById(R.id.id_question_number).setOnClickListener(this);
        View brushTypeV = findViewById(R.id.id_brush_type);
        brushTypeView = (TextView) findViewById(R.id.id_brush_type_txt);
        brushTypeV.setOnClickListener(this);
        definitionView = (TextView) findViewById(R.id.definition_tv);
        modifyTelNumLayout = (RelativeLayout) findViewById(R.id.modify_telnum_rl);
        telNumView = (TextView) findViewById(R.id.telphone_num_tv);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clearcache);
        clearCacheLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedbook_rl);
        destroyAccountLayout = (RelativeLayout) findViewById(R.id.destroyAccount_rl);
        modifyPwdLayout = (RelativeLayout) findViewById(R.id.modify_pwd_rl);
        wxBindNicknameView = (TextView) findViewById(R.id.wx_bind_nickname_tv);
        wxBindIconView = (ImageView) findViewById(R.id.wx_bind_iv);
        versionView = (TextView) findViewById(R.id.version_tv);
        questionNumView = (TextView) findViewById(R.id.id_question_num);
 
        // Label shows "V " plus the package's version name from getVersionName.
        String versionName = getVersionName();
        versionView.setText(versionName);
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden counter: only a tap after three counted ones shows the channel toast.
                if (versionTapCount < 3) {
                    versionTapCount++;
                } else {
                    ToastUtils.makeText(context, App.channel, Toast.LENGTH_SHORT).show();
                    versionTapCount = 0;
                }
            }
        });
        cacheSizeView = (TextView) findViewById(R.id.text_cache_size);
        wxBindIconView.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        destroyAccountLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        modifyTelNumLayout.setOnClickListener(this);
        findViewById(R.id.rl_user_message).setOnClickListener(this);
        findViewById(R.id.rl_permissions).setOnClickListener(this);
        // When flag 0 of ConfigUtils is set, the WeChat binding row and its divider are hidden, so
        // no bind or unbind can be started from this screen.
        boolean moduleSwitch = ConfigUtils.getFlag(0, false);
        if (moduleSwitch) {
            findViewById(R.id.wx_bind_rl).setVisibility(View.GONE);
            findViewById(R.id.wx_bind_line_view).setVisibility(View.GONE);
        }


        userAgreementView = findViewById(R.id.userpt_tv);
        // Two four-character labels joined by a separator; start and end are their offsets, and
        // each span covers start to start + 4. If a label were missing, indexOf would give -1,
        // setSpan would throw and the catch would leave the layout's own text in place.
        String portal = "服务协议 | 隐私政策";
        try {
            int start = portal.indexOf("服务协议");
            int end = portal.indexOf("隐私政策");
            SpannableString spannableString = new SpannableString(portal);
            // Span over the first label; tapping it runs the static opener of
            // ShortMessageLoginActivity with this screen's context.
            ClickableSpan serviceClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }
            };
            spannableString.setSpan(serviceClickSpan, start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Span over the second label, opened the same way as the first.
            ClickableSpan protocolClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ShortMessageLoginActivity.openUserAgreement(context);
                }
            };
            spannableString.setSpan(protocolClickSpan, end, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Extra spans over the same ranges recolour the text with the theme colour and turn
            // underlining off, so the links look like plain coloured text.
            UnderlineSpan underlineSpan1 = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    //取消下划线，设置字体颜色等样式更改
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(underlineSpan1, start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan2 = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    //取消下划线，设置字体颜色等样式更改
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(underlineSpan2, end, end + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userAgreementView.setText(spannableString);
            // ClickableSpan taps are only delivered when the TextView uses LinkMovementMethod;
            // without this line both labels would be inert.
            userAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asynchronous: the count label changes only when the server replies, and until then
        // questionNumber keeps its default.
        loadBrushQuestionNum();
        // Practice order is local to this device and account, read from the per-user preferences
        // that setSmartBrush and setSequentialBrush write.
        brushOrder = userPrefs.getString("isorder", "1111111");
        switch (brushOrder) {
            case "0":
                brushTypeView.setText("智能刷题");
                break;
            case "1":
                brushTypeView.setText("顺序刷题");
                break;
            default:
                brushTypeView.setText("");
                break;
        }

    }

    /**
     * Renders the latest server reply; the whole update is skipped while App.hasUpdate is true, so
     * the labels then keep their layout defaults.
     */
    private void updateSettingsView(String telphone, boolean isBind) {
        if (!App.hasUpdate) {
            // DateUtils.formatPhoneNumber receives the raw number and 4; the raw value itself
            // stays in phoneNumberStr for the child screens.
            telNumView.setText(DateUtils.formatPhoneNumber(telphone, 4));
            if (isBind) {
                // 已经绑定
                wxBindNicknameView.setText("微信号(" + nickName + ")");
                // The icon doubles as the switch state: wx_open when bound, wx_close when not, and
                // onClick decides bind or unbind from wxBound, not from the icon.
                wxBindIconView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_open));
            } else {
                wxBindNicknameView.setText("微信号");
                wxBindIconView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_close));
            }
            try {
                // Cache size is computed on the UI thread; if it throws, the previous text stays.
                String cacheSize = FileUtils.getCacheSize(context);
                cacheSizeView.setText(cacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored quality codes map "ld" to 0, "sd" to 1 and "hd" to 2; any other code leaves
            // -1 and no case below matches, so the label keeps its current text.
            int qualityLevel = -1;
            String quality = AppSettings.getInstance().getQuality(context);
            switch (quality) {
                case "ld":
                    qualityLevel = 0;
                    break;
                case "sd":
                    qualityLevel = 1;
                    break;
                case "hd":
                    qualityLevel = 2;
                default:
                    break;
            }
            switch (qualityLevel) {
                case 0:
                    definitionView.setText("普清");
                    break;
                case 1:
                    definitionView.setText("标清");
                    break;
                case 2:
                    definitionView.setText("高清");
                    break;
            }

            if (email != null && !email.isEmpty() && email.length() > 5) {
                emailView.setText(email);
                emailView.setTextColor(getResources().getColor(R.color.g2e2e2e));
            } else {
                emailView.setText("未绑定");
                emailView.setTextColor(getResources().getColor(R.color.g888888));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the cache is handled first so it works offline; all other taps fall to the
        // network check and show a network error toast when there is none.
        if (v.getId() == R.id.rl_clearcache) {
            showClearCacheDialog();
        }  else if (NetworkUtils.isNetworkAvailable(this)) { //有网
            switch (v.getId()) {
                case R.id.wx_bind_iv:  // 绑定按钮
                    // wxBound comes from the last settings reply or a bind/unbind result; false
                    // starts the auth flow, true asks for unbind confirmation.
                    if (!wxBound) {
                        // A fresh API object is registered on each bind tap and kept in the static
                        // field for the later steps.
                        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
                        wxApi.registerApp(wxAppId);
                        boolean appInst = wxApi.isWXAppInstalled();
                        if (appInst) {
                            // These resets must precede sendReq: clearing wxAuthCode stops the
                            // poll from acting on a code left over from an earlier attempt.
                            wxSource = "1";
                            wxAuthPending = true;
                            codeReceived = false;
                            wxAuthCode = "";  // 清空缓存
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            wxApi.sendReq(req);
                            // Removing before posting keeps a single poll loop even if the button
                            // is tapped several times.
                            handler.removeCallbacks(pollRunnable);
                            handler.post(pollRunnable);
                        } else {//用户未安装微信
                            ToastUtils.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //取消绑定
                        showUnbindWechatDialog();
                    }
                    break;

                case R.id.destroyAccount_rl:
                    intent = new Intent(this, DestroyAccountActivity.class);
                    startActivity(intent);
                    break;
                case R.id.feedbook_rl: // 意见反馈
                    intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                    break;

                case R.id.modify_pwd_rl: // 修改密码
                {
                    intent = new Intent(this, ModifyPassWordActivity.class);
                    // May be null when the settings reply has not arrived yet; the target screen
                    // receives it as is.
                    intent.putExtra("phoneNumber", phoneNumberStr);
                    startActivity(intent);
                }
                break;
                case R.id.modify_telnum_rl: // 修改手机号
                case R.id.telphone_num_tv:
                {
                    intent = new Intent(this, ModifyTelPhoneNumActivity.class);
                    intent.putExtra("telphone", phoneNumberStr);
                    startActivity(intent);
                }
                break;
                case R.id.loginout_rl:  // 退出登录
                    showLogoutDialog();
                    break;
                case R.id.definition_rl: // 清晰度
                    showDefinitionDialog();
                    break;
                case R.id.id_brush_type:
                    showBrushTypeDialog();
                    break;
                case R.id.id_question_number: {
                    showQuestionNumberDialog();
                    break;
                }
                case R.id.id_change_email:
                    intent = new Intent(this, SetEmailActivity.class);
                    // The current address is passed only when the label holds a real value, not
                    // the unbound placeholder, so the email screen starts empty for unbound
                    // accounts.
                    String string = emailView.getText().toString().trim();
                    if (!string.isEmpty() && !string.equals("未绑定")) {
                        intent.putExtra("email", emailView.getText().toString().trim());
                    }
                    startActivity(intent);
                    break;
                case R.id.rl_user_message:
                    intent = new Intent(this, ModifyMyDataActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_permissions:
                    intent = new Intent(this, RightsManagementActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        } else {
            showToastById(R.string.network_error);
        }
    }

    /**
     * Builds a bottom list of 5, 10, 20, 30, 40, 50 and 60, marking the one equal to
     * questionNumber; a server value outside these, e.g. "15", marks none. A tap saves through
     * saveBrushQuestionNum, which closes the dialog only on success.
     */
    private void showQuestionNumberDialog() {
        final View popWindowView = View.inflate(context, R.layout.activity_set_question_number, null);
        final Dialog dialog = new Dialog(context,R.style.dialog_style);
        ListView listView = popWindowView.findViewById(R.id.id_list);
        if (questionNumbers == null) {
            questionNumbers = new ArrayList<>();
        } else {
            questionNumbers.clear();
        }
        questionNumbers.add(new SetQuestionNumberData("5", questionNumber.equals("5")));
        questionNumbers.add(new SetQuestionNumberData("10", questionNumber.equals("10")));
        questionNumbers.add(new SetQuestionNumberData("20", questionNumber.equals("20")));
        questionNumbers.add(new SetQuestionNumberData("30", questionNumber.equals("30")));
        questionNumbers.add(new SetQuestionNumberData("40", questionNumber.equals("40")));
        questionNumbers.add(new SetQuestionNumberData("50", questionNumber.equals("50")));
        questionNumbers.add(new SetQuestionNumberData("60", questionNumber.equals("60")));
        if (questionNumbers != null && questionNumbers.size() != 0) {
            questionNumberAdapter = new QuestionNumberAdapter(this, questionNumbers);
            listView.setAdapter(questionNumberAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Single-choice marking: exactly the tapped row is chosen, then the adapter is
                    // refreshed before the save request is sent.
                    for (int i = 0; i < questionNumbers.size(); i++) {
                        if (i == position) {
                            questionNumbers.get(i).setChoose(true);
                        } else {
                            questionNumbers.get(i).setChoose(false);
                        }
                    }
                    if (questionNumberAdapter != null) {
                        questionNumberAdapter.setData(questionNumbers);
                    }
                    //设置刷题数量
                    saveBrushQuestionNum(questionNumbers.get(position).getTitle(), dialog);
                }
            });
        }
        //dialog 是一个设置好了 style的dialog
        dialog.setContentView(popWindowView);
        dialog.setCanceledOnTouchOutside(true);

        // The dialog is shown first and sized afterwards; the content height is only known once it
        // has been measured.
        dialog.show();

        //getWindow() 得到Dialog的Window
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Before each draw the window height is capped at 70% of the screen: e.g. with a 2000
            // px screen the cap is 1400, content of 900 px keeps 900, content of 1600 px is cut to
            // 1400 and the list scrolls.
            ViewTreeObserver viewTreeObserver = popWindowView.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int height = popWindowView.getMeasuredHeight();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    int screenHeight = dm.heightPixels;
                    int dValue = (int) (screenHeight * 0.7);
                    if (height < dValue) {
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
                    } else {
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dValue);
                    }
                    // Returning true lets the draw go ahead; the listener is never removed, so the
                    // cap is applied again on every pre-draw pass.
                    return true;
                }
            });
            //设置dialog的背景及宽高
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 解微信绑定
     */
    private void unbindWechat() {
        // Sends the unbind request for the account's uid and session with the app id and source
        // "1"; errcode 0 flips the icon and wxBound at once and then reloads settings so the label
        // loses the nickname.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("appId", wxAppId);
        params.put("source", "1");
        // The two string arguments after the URL are a label used by HttpUtils with logTag; the
        // server path is the one that matters.
        HttpUtils.request(context, logTag, App.baseUrl + "/setting/unBinding", "【设置】设置界面解绑第三方", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseResponse(s);
            }

            public void parseResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.optInt("errcode");
                    if (errorCode == 0) {
                        ToastUtils.makeText(context, "微信绑定解除成功", Toast.LENGTH_LONG).show();
                        // The icon is set directly so the change shows before the settings reload
                        // below returns.
                        wxBindIconView.setImageDrawable(getResources().getDrawable(R.mipmap.wx_close));
                        wxBound = false;
                        loadSettingInfo();
                    } else {
                        ToastUtils.makeText(context, "微信绑定解除失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                showToastById(R.string.network_error);
            }
        });
    }

    /**
     * 获取微信Access Token
     */
    private void fetchWechatAccessToken() {
        // Step two of binding, run by pollRunnable once a code exists: the loading view shown here
        // stays up until bindWechat's reply or any failure hides it.
        showLoadingDefault(false);
        // Standard OAuth code exchange on the WeChat API host, built from the app id, the app
        // secret and the code received from the SDK.
        final String url = App.wxApiUrl + "/sns/oauth2/access_token?appid=" + wxAppId
                + "&secret=" + wxAppSecret + "&code=" + wxAuthCode + "&grant_type=authorization_code";
        HttpUtils.request(context, logTag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                parseResponse(arg0);
            }

            public void parseResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // getString throws when a key is absent, e.g. when the reply carries an
                        // error instead of a token, and the catch then hides loading and asks the
                        // user to retry.
                        String access_token = jo.getString("access_token");
                        openId = jo.getString("openid");
                        unionId = jo.getString("unionid");
                        // The unionid is stored in AppSettings as soon as it arrives, before the
                        // binding itself succeeds.
                        AppSettings.getInstance().saveUnionId(context, unionId);
                        // Posted to handler so the next request starts from the handler's thread
                        // rather than inside this callback.
                        handler.post(() -> fetchUserInfo(access_token));//获取微信个人信息
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideLoading();
                        ToastUtils.makeText(context, "微信授权失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LogUtils.logError("返回字符串为空", url);
                }
            }

            // Uses the openId field just filled above, so it must run after the assignments in
            // parseResponse.
            private void fetchUserInfo(String access_token) {
                fetchWechatUserInfo(access_token, openId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                showToastById(R.string.network_error);
            }
        });
    }

    /**
     * 获取微信用户信息
     */
    private void fetchWechatUserInfo(final String access_token, final String openId) {
        // Step three: fetches the WeChat profile with the token and openid; headimgurl and
        // nickname go into fields read by bindWechat.
        final String url = App.wxApiUrl + "/sns/userinfo?access_token=" + access_token + "&openid=" + openId;
        HttpUtils.request(context, this.logTag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                parseResponse(arg0);
            }

            public void parseResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        headImageUrl = jsonObject.getString("headimgurl");
                        nickName = jsonObject.getString("nickname");
                        // The final bind step reads unionId and wxSource from fields, both set
                        // earlier in the chain.
                        handler.post(() -> bindWechatAccount(openId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideLoading();
                        ToastUtils.makeText(context, "微信授权失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LogUtils.logError("返回字符串为空", url);
                }
            }

            private void bindWechatAccount(String openId) {
                bindWechat(wxSource, openId, unionId, headImageUrl, nickName);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                showToastById(R.string.network_error);
            }
        });
        // Cleared as soon as the request is queued, before its reply, so the pending flag covers
        // only the auth and token steps.
        wxAuthPending = false;
    }

    /**
     * 绑定微信
     */
    private void bindWechat(String source, String openId, String unionId, String headImage, String nickName) {
        HashMap<String, String> params = new HashMap<>();
        // The common parameters from BaseParamsBuilder replace the empty map, and the binding
        // fields are added on top of them.
        params = BaseParamsBuilder.build(this);
        params.put("source", source);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headImage);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("appid", wxAppId);
        // The nickname is sent as Base64 of its ISO-8859-1 bytes, without line breaks, rather than
        // as plain text.
        params.put("wx_nickname", Base64.encodeToString(nickName.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        // Reads the static wxApi created by the bind tap; the installed WeChat API level is sent
        // as text.
        params.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        HttpUtils.request(context, logTag,
                App.baseUrl + "/bindThird/bindingWXnuser", "【登录_注册】绑定帮考账号_无短信验证", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        parseResponse(arg0);
                    }

                    public void parseResponse(String result) {
                        // Ends the loading view that fetchWechatAccessToken opened, whatever the
                        // result.
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errCode = jsonObject.optInt("errcode");
                            if (errCode == 0) {
                                wxBindIconView.setImageDrawable(getResources().getDrawable(R.mipmap.wx_open));
                                ToastUtils.makeText(context, "绑定微信成功", Toast.LENGTH_LONG).show();
                                wxBound = true;
                                loadSettingInfo();
                            } else if (40003 == errCode) {
                                ToastUtils.makeText(context, jsonObject.optString("errmsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(context, "微信绑定失败，" + jsonObject.optString("errmsg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        hideLoading();
                        showToastById(R.string.network_error);
                    }
                });
    }

    /**
     * 退出登录(登出)
     */
    private void showLogoutDialog() {
        // Bottom dialog sized to the full display; requestWindowFeature must run before
        // setContentView, which is called last, or Android rejects it.
        final Dialog dialog = new Dialog(context,R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.act_logout_dialog, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();

        Display d = getWindowManager().getDefaultDisplay();

        lp.height = d.getHeight();
        lp.width = d.getWidth();

        window.setAttributes(lp);

        view.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local flags are reset right after the request is sent, without waiting for the
                // server reply, so they change even if the logout fails.
                logout();
                App.isFirstRun = true;
                App.pushEnabled = true;
                App.adsEnabled = false;
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
    /**
     * Confirmation sheet for unbinding WeChat; confirm sends unbindWechat and closes at once, and
     * the result arrives later as a toast.
     */
    private void showUnbindWechatDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.act_unbind_wechat_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView sureTv = view.findViewById(R.id.dial_phone_tv);
        TextView cancleTv = view.findViewById(R.id.cancel_tv);

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindWechat();
                dialog.dismiss();
            }
        });
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 退出登录
     */
    private void logout() {
        // Ends the session on the server for this uid, session and device id; only errcode 0 leads
        // to endLogin, other codes leave the user logged in with a failure toast.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("uuid", App.getDeviceId(context));
        showLoadingDefault(false);
        HttpUtils.request(context, logTag, App.baseUrl + "/setting/logout", "【设置】退出登录", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseResponse(s);
            }

            public void parseResponse(String result) {
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.optInt("errcode");
                    switch (errorCode) {
                        case 0:
                            ToastUtils.makeText(context, "退出成功", Toast.LENGTH_LONG).show();
                            // The activity and the editor kept since setUpViews are handed over so
                            // endLogin can write the flags and close the app's screens.
                            endLogin(SetUpActivity.this, settingsEditor);
                            break;

                        default:
                            ToastUtils.makeText(context, "退出失败", Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                showToastById(R.string.network_error);
            }
        });
    }

    /**
     * The logout's local cleanup, also run once the account is destroyed: the login flags off, then the login
     * choice with every other screen closed.
     */
    static void endLogin(Activity activity, PrefsHelper.PrefsEditor settingsEditor) {
        // Flags are written through the shared editor and apply saves them asynchronously; the
        // login choice screen starts before App.finishAll, so the new screen is launched while
        // this activity is still alive.
        settingsEditor.putBoolean("login_state", false);
        settingsEditor.putBoolean("weixinlogin", false);
        App.hasUpdate = false;
        settingsEditor.putBoolean("isOpenApp", true);//退出登录 初始化标识
        settingsEditor.putBoolean("isTryLogin", false);
        settingsEditor.apply();
        Intent intent = new Intent(activity, ChooseLoginModeActivity.class);
        // isFromLogout tells ChooseLoginModeActivity it was reached by logging out.
        intent.putExtra("isFromLogout", true);
        activity.startActivity(intent);
        App.finishAll();
    }

    /**
     * 获取设置信息
     */
    public void loadSettingInfo() {
        // Fetches phone, WeChat binding, nickname and email; errcode 0 maps "info" with Gson into
        // SetUpInfo, copies the fields into this activity and renders them. Other codes change
        // nothing.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        HttpUtils.request(context, logTag, App.baseUrl + "/setting/getSettingInfo", "【设置】获取设置界面手机号", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseResponse(s);
            }

            public void parseResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("errcode") == 0) {
                        JSONObject infoJs = jsonObject.optJSONObject("info");
                        Gson gson = new Gson();
                        SetUpInfo setUpInfo = gson.fromJson(infoJs.toString(), SetUpInfo.class);
                        phoneNumberStr = setUpInfo.getTelNum();
                        // The server's binding state overrides any local value, including one just
                        // set by a bind or unbind callback.
                        wxBound = setUpInfo.isIsBind();
                        nickName = setUpInfo.getNickName();
                        email = setUpInfo.getEmail();
                        updateSettingsView(phoneNumberStr, wxBound);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                showToastById(R.string.network_error);
            }
        });
    }

    /**
     * 保存从弹窗中设置的刷题数量
     */
    public void saveBrushQuestionNum(final String brushQuestionNum, final Dialog dialog) {
        // Saves the chosen count on the server; only on errcode 0 does it update questionNumber,
        // append the unit to the label and close the dialog. Any other code shows the server's
        // message in an error dialog and leaves the picker open.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("questionnumber", brushQuestionNum);
        showLoadingDefault(true);
        HttpUtils.request(context, logTag, App.baseUrl + "/study/SaveSetBrushQuenum", "【考试与课程】设置刷题数量接口", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseResponse(s);
            }

            public void parseResponse(String result) {
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("errcode") == 0) {
                        ToastUtils.makeText(context, "更改成功", Toast.LENGTH_SHORT).show();
                        questionNumber = brushQuestionNum;
                        questionNumView.setText(questionNumber + "道");
                        // The dialog may already be closed, e.g. dismissed by an outside touch, so
                        // it is checked before dismiss.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        String errMsg = jsonObject.optString("errmsg");
                        showErrorDialog(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                showToastById(R.string.network_error);
            }
        });
    }

    /**
     * 获取刷题数量
     */
    public void loadBrushQuestionNum() {
        // Reads the count from the server; a reply without "num" keeps the current value and
        // label, and a non-zero errcode shows the message in an error dialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        HttpUtils.request(context, logTag, App.baseUrl + "/study/getBrushQuestionNum", "【考试与课程】获取刷题数量", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseResponse(s);
            }

            public void parseResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("errcode") == 0) {
                        if (jsonObject.has("num")) {
                            questionNumber = jsonObject.optString("num");
                            questionNumView.setText(questionNumber + "道");
                        }
                    } else {
                        String errMsg = jsonObject.optString("errmsg");
                        showErrorDialog(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                showToastById(R.string.network_error);
            }
        });
    }


    /**
     * Bottom sheet with three quality choices; the highlighted one is derived from
     * definitionView's current text, so it reflects what updateSettingsView or a previous choice
     * displayed.
     */
    private void showDefinitionDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.com_definition_popw_layout, null);
        Window dialog_window = dialog.getWindow();
        dialog_window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog_window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog_window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog_window.setAttributes(lp);
        TextView ldTv = view.findViewById(R.id.puqing_tv);
        TextView sdTv = view.findViewById(R.id.biaoqing_tv);
        TextView hdTv = view.findViewById(R.id.gaoqing_tv);
        TextView cancleTv = view.findViewById(R.id.cancel_tv);

        ldTv.setOnClickListener(v -> setLdDefinition(dialog, v));
        sdTv.setOnClickListener(v -> setSdDefinition(dialog, v));
        hdTv.setOnClickListener(v -> setHdDefinition(dialog, v));
        cancleTv.setOnClickListener(v -> dismissDialog(dialog, v));
        ldTv.setTextColor(getResources().getColor(R.color.g222222));
        sdTv.setTextColor(getResources().getColor(R.color.g222222));
        hdTv.setTextColor(getResources().getColor(R.color.g222222));
        int definitionLevel;
        String definition = definitionView.getText().toString();
        // Label texts map to 0, 2 and 3, and any other text to 1; below, 2 highlights the middle
        // choice, 3 the high one, and both 0 and 1 highlight the low one, e.g. an empty label
        // highlights the low choice.
        switch (definition) {
            case "普清":
                definitionLevel = 0;
                break;
            case "标清":
                definitionLevel = 2;
                break;
            case "高清":
                definitionLevel = 3;
                break;
            default:
                definitionLevel = 1;
                break;
        }
        switch (definitionLevel) {
            case 2:
                sdTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case 3:
                hdTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            default:
                ldTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Each choice sets the label, the static MainActivity.qualityLevel and the stored code ("ld",
     * "sd" or "hd", the same codes updateSettingsView reads back), then closes the sheet.
     */
    private void setLdDefinition(Dialog dialog, View v) {
        definitionView.setText("普清");
        MainActivity.qualityLevel = 0;
        AppSettings.getInstance().saveQuality(context, "ld");
        dialog.dismiss();
    }

    private void setSdDefinition(Dialog dialog, View v) {
        definitionView.setText("标清");
        MainActivity.qualityLevel = 1;
        AppSettings.getInstance().saveQuality(context, "sd");
        dialog.dismiss();
    }

    private void setHdDefinition(Dialog dialog, View v) {
        definitionView.setText("高清");
        MainActivity.qualityLevel = 2;
        AppSettings.getInstance().saveQuality(context, "hd");
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }


    /**
     * Bottom sheet for practice order; the brushOrder field picks the highlight, "0" the smart
     * option and "1" the sequential one, and any other value highlights neither.
     */
    private void showBrushTypeDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.com_brush_type_popw_layout, null);
        Window dialog_window = dialog.getWindow();
        dialog_window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog_window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog_window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog_window.setAttributes(lp);
        TextView zhinengTv = view.findViewById(R.id.zhineng_tv);
        TextView shunxuTv = view.findViewById(R.id.shunxu_tv);
        TextView cancleTv = view.findViewById(R.id.cancel_tv);

        zhinengTv.setOnClickListener(v -> setSmartBrush(dialog, v));
        shunxuTv.setOnClickListener(v -> setSequentialBrush(dialog, v));
        cancleTv.setOnClickListener(v -> closeDialog(dialog, v));
        zhinengTv.setTextColor(getResources().getColor(R.color.g222222));
        shunxuTv.setTextColor(getResources().getColor(R.color.g222222));
        int brushOrder;
        switch (this.brushOrder) {
            case "0":
                brushOrder = 0;
                break;
            case "1":
                brushOrder = 1;
                break;
            default:
                brushOrder = -1;
                break;
        }
        switch (brushOrder) {
            case 0:
                zhinengTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case 1:
                shunxuTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            default:
                break;
        }

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * commit writes synchronously to the per-user file, so the new order is already saved when the
     * sheet closes; the field is updated too so reopening the sheet highlights it.
     */
    private void setSmartBrush(Dialog dialog, View v) {
        brushTypeView.setText("智能刷题");
        userPrefs.edit().putString("isorder", "0").commit();
        brushOrder = "0";
        dialog.dismiss();
    }

    /**
     * Same as the smart choice but stores "1", the value setUpViews maps to the sequential label.
     */
    private void setSequentialBrush(Dialog dialog, View v) {
        brushTypeView.setText("顺序刷题");
        userPrefs.edit().putString("isorder", "1").commit();
        brushOrder = "1";
        dialog.dismiss();
    }

    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 清除缓存
     */
    private void showClearCacheDialog() {
        // Centered confirmation for clearing the cache; confirm clears, recomputes the size and
        // then closes, and the dialog closes even if clearing throws.
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_clean_app, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        //清除取消按钮
        view.findViewById(R.id.clean_app_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //清除确定按钮
        view.findViewById(R.id.clean_app_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FileUtils.clearCache(context);
                    String cacheSize = FileUtils.getCacheSize(context);
                    cacheSizeView.setText(cacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 获取应用版本名称
     */
    public String getVersionName() {
        // Reads the version name from the package manager for this package and prefixes it with "V
        // ".
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "V " + packageInfo.versionName;
    }

    /**
     * 设置状态栏颜色
     */
    @Override
    public void setStatusBar() {
        // Tries the dark status bar theme first; only when that call reports false is a fixed
        // status bar colour set instead.
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }


}
