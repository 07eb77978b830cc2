/*
 * Gates the login screen behind a user agreement and then starts one of two logins: one-key login
 * through OneKeyLoginHelper, or a device-id login through loginByUuid. The agreement state is kept
 * in preferences: "isFirstOpen" is cleared once the first dialog is accepted, and "isShowAgree" is
 * set once the bottom agreement sheet has been shown. Once agreement is given, initFields binds
 * the views, fetchClientInfo builds the helper if needed, loads client settings into static App
 * fields, and then continues with the requested mode (1 one-key, 2 device id, anything else no
 * login). The fields agreed, autoLogin, fromLogout and finishOnLogin are shared between the click
 * handlers, the helper callbacks and handleOtherMessage. Helper callbacks post message 2 to
 * restart one-key login, and message 1824 carrying a HomeSelectCourse opens MainActivity.
 */
package com.wellera.loginandregister;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.bean.Account;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.CacheCleaner;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PageJumper;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.DialogBuilder;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import com.wellera.settings.AppSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself handles clicks only for R.id.btn_layout; every other button gets its own
 * SafeClickListener in initFields or in the dialogs.
 */
public class ChooseLoginModeActivity extends BaseActivity implements View.OnClickListener{

    private TextView loginBtn, haveTryBtn;
    private PrefsHelper prefs;
    /**
     * Replaced by the parsed server account after a successful device-id login.
     */
    private Account account = new Account();
    /**
     * Shared editor; each write sequence here ends with apply(), so changes are persisted
     * asynchronously.
     */
    private PrefsHelper.PrefsEditor prefsEditor;
    private ImageView mainImage;
    private TextView headTv, smallHeadTv;
    /**
     * firstOpen is read once in onCreate and is not updated when the user agrees later in the same
     * session; agreed is set by the dialogs; isOnline comes from the launching intent.
     */
    private boolean firstOpen = true, agreed = false, isOnline = false;
    private int requestCode = 1001;
    private TextView changeNetBtn, changeNetAliBtn;
    /**
     * Static, so the selected server mode survives when the activity is recreated within the same
     * process; it cycles through 0..maxUrlMode.
     */
    private static int urlMode;
    /**
     * With the value 2 there are three server modes, 0, 1 and 2.
     */
    private final int maxUrlMode = 2;
    /**
     * fromLogout and finishOnLogin let the first pre-login success trigger a login once; autoLogin
     * marks that the user tapped the one-key button, which sends failures straight to SMS login.
     */
    private boolean fromLogout = false, finishOnLogin = false, autoLogin = false;
    /**
     * Null until onResume (for returning users) or fetchClientInfo creates it; code that calls
     * startOneKeyLogin relies on one of these having run.
     */
    private OneKeyLoginHelper oneKeyLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chooseloginmode);
        // Extras are read before checkAgreementAndLogin because initFields, reached from there,
        // consults isOnline.
        fromLogout = getIntent().getBooleanExtra("isFromLogout", false);
        finishOnLogin = getIntent().getBooleanExtra("", finishOnLogin);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        // prefs must exist before firstOpen is read on the next lines and before any agreement
        // check.
        prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        // Bound here rather than in initFields so the one-key button answers taps even before
        // agreement has been given.
        findViewById(R.id.btn_layout).setOnClickListener(this);
        // Mode 0 means that after agreement only the views and client info are set up;
        // handleClientInfoResult starts no login for it.
        checkAgreementAndLogin(0);
    }

    /**
     * Runs a pending page jump, if one is recorded, once the screen is ready.
     */
    private void clearLoginState() {
        if (AppSettings.getInstance().needJump(context)) {

            // The jump flag is reset before jumping, so returning to this screen does not repeat
            // the same jump.
            AppSettings.getInstance().resetJump(context);

            PageJumper.getInstance().jump(context, AppSettings.getInstance().getJumpTarget(context));

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any loading indicator left over from a request that was running when the activity
        // was paused.
        hideLoading();

        if (!firstOpen) {
            // A new helper replaces the old one on every resume, but only when the agreement was
            // already accepted at onCreate time; on a first run fetchClientInfo builds it instead.
            oneKeyLogin = new OneKeyLoginHelper(ChooseLoginModeActivity.this) {
                @Override
                public void onPreLoginSuccess(String accessCode) {
                    // Only a screen opened after logout, or with finishOnLogin, turns a successful
                    // pre-login into an actual login through message 2; both flags are cleared so
                    // this happens once.
                    if (fromLogout || finishOnLogin) {
                        fromLogout = false;
                        finishOnLogin = false;
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onLoginFailed(String code, String msg) {
                    // Two specific result codes are handled apart: one closes the screen when
                    // finishOnLogin is set, the other asks the user to enable mobile data; any
                    // other failure falls back to SMS login, but only after agreement.
                    if (code.hashCode() == 1620409945 && code.equals("")) {
                        if (finishOnLogin) {
                            finish();
                        }
                    } else if (code.hashCode() == 1591780802 && code.equals("")) {
                        ToastUtils.makeText(context, "建议您开启移动网络后重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (agreed) {
                            fallbackToOtherLogin();
                        }
                    }
                }

                @Override
                public void fallbackToOtherLogin() {
                    // After a tap on the one-key button, the SMS login screen opens at once; a
                    // background failure opens it only when all three storage and phone-state
                    // permissions are granted.
                    if (autoLogin) {
                        startActivity(new Intent(context, ShortMessageLoginActivity.class));
                        // When App.hasUpdate is set, instances of this activity are closed behind
                        // the SMS screen.
                        if (App.hasUpdate) {
                            App.finishActivitiesOf(ChooseLoginModeActivity.class);
                        }
                    } else if (
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED
                    ) {
                        startActivity(new Intent(context, ShortMessageLoginActivity.class));
                        if (App.hasUpdate) {
                            App.finishActivitiesOf(ChooseLoginModeActivity.class);
                        }
                    }
                }
            };
        }
        // Resets the helper's static cancel flag on each resume, so an earlier cancel does not
        // affect the next attempt.
        OneKeyLoginHelper.isAuthCancelled = false;
        // Re-read on resume so that initFields, if it runs later, sees the current intent value.
        isOnline = getIntent().getBooleanExtra("isOnline", false);
    }

    /**
     * 检查用户是否同意协议，若未同意显示协议弹窗，否则初始化相关字段。
     *
     * @param mode 同意后继续的登录方式
     */
    private void checkAgreementAndLogin(int mode) {
        // True once showAgreementDialog has run, which means the second agreement step was already
        // seen.
        boolean isSecondActivityOpen = prefs.getBoolean("isShowAgree", false);
        // Returning user: agreement counts as given. The setup runs directly if all three
        // permissions are held or the sheet was seen before; otherwise the sheet is shown. The
        // mode is only passed on through the sheet.
        if (!firstOpen) {
            agreed = true;
            if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED
            ) {
                App.getInstance().initSdks();
                initFields();
                clearLoginState();
            } else {
                if (isSecondActivityOpen) {
                    App.getInstance().initSdks();
                    initFields();
                    clearLoginState();
                } else {
                    showAgreementDialog(mode);
                }
            }
            return;
        }
        // First-run path: a non-cancelable dialog, so only its two buttons can close it.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.act_agreement_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // getWindow can return null, so the window is sized to full width and centred only when
        // one is present.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        TextView content = (TextView) view.findViewById(R.id.content_tv);
        // Disagreeing only closes the dialog; "isFirstOpen" stays true, so the next tap or launch
        // shows it again.
        view.findViewById(R.id.notuse_tv).setOnClickListener(
            clickedView -> onDisagree(dialog, clickedView)
        );
        // isSecondActivityOpen is captured now, so onAgree decides on the value read before the
        // dialog was shown.
        view.findViewById(R.id.okuse_tv).setOnClickListener(
            clickedView -> onAgree(dialog, isSecondActivityOpen, mode, clickedView)
        );
        // If either title is missing, setSpan throws with a negative index; the catch keeps the
        // dialog working, and the TextView keeps its layout text because setText is never reached.
        try {
            String contentStr = "感谢您使用示例课堂APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4000000000电话与我们联系。";
            // Each bracketed title is six characters long, including the brackets, so each span
            // covers [index, index + 6); for example, index 40 gives 40..46.
            int yongHuXieYiIndex = contentStr.indexOf("《用户协议》");
            int yingSiIndex = contentStr.indexOf("");
            SpannableString spannableString = new SpannableString(contentStr);
            ClickableSpan yhxyspan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }
            };
            spannableString.setSpan(yhxyspan, yongHuXieYiIndex, yongHuXieYiIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan yspan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    ShortMessageLoginActivity.openUserAgreement(context);
                }
            };
            spannableString.setSpan(yspan, yingSiIndex, yingSiIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Gives each link range the theme colour and no underline, so the links look like
            // highlighted text.
            spannableString.setSpan(new UnderlineSpan() {

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }

            }, yongHuXieYiIndex, yongHuXieYiIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan() {

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);
                }

            }, yingSiIndex, yingSiIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(spannableString);
            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The clickedView parameter only exists to fit the click-listener lambda.
     */
    private void onDisagree(Dialog dialog, View clickedView) {
        agreed = false;
        dialog.dismiss();
    }

    private void onAgree(Dialog dialog, boolean isSecondActivityOpen, int mode, View clickedView) {
        // Persisting false here means the next launch takes the returning-user branch; the
        // firstOpen field of this instance is not changed.
        prefsEditor.putBoolean("isFirstOpen", false); //取消”初次启动“的状态
        prefsEditor.apply();
        agreed = true;
        dialog.dismiss();
        // SDKs are initialised as soon as the user agrees, before any view setup or request.
        App.getInstance().initSdks();
        // If the sheet was already seen, setup and the requested login start directly; otherwise
        // the sheet is shown, and its buttons continue the same way.
        if (isSecondActivityOpen) {
            initFields();
            clearLoginState();
            fetchClientInfo(mode);
        } else {
            showAgreementDialog(mode);
        }
    }

    /**
     * Can run more than once per instance (agreement paths, sheet buttons); each run rebinds the
     * same views and listeners.
     */
    private void initFields() {
        // A session ended on another device shows a prompt; confirming it only hides the loading
        // indicator.
        if (isOnline) {
            DialogBuilder.create(context)
            .setContent("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER)
            .setPositiveButton("", this::onOfflineDialogConfirm).show();
        }
        changeNetBtn = (TextView) findViewById(R.id.changeNet);
        changeNetAliBtn = (TextView) findViewById(R.id.changeNet_ali);
        // The server-switch buttons are hidden, so their listeners act only if something makes
        // them visible.
        changeNetBtn.setVisibility(View.GONE);
        changeNetAliBtn.setVisibility(View.GONE);
        changeNetBtn.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Cycles the server mode, for example 0→1, 1→2, 2→0.
                        if (urlMode < maxUrlMode) {
                            urlMode = urlMode + 1;
                        } else {
                            urlMode = 0;
                        }
                        applyUrlMode();
                    }
                }
        );
        changeNetAliBtn.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Passes the current value so setUseApiGateway can flip it, for example
                        // true becomes false.
                        setUseApiGateway(App.isLoggingOut);
                    }
                }
        );
        mainImage = (ImageView) ChooseLoginModeActivity.this.findViewById(R.id.main_IV);
        headTv = ChooseLoginModeActivity.this.findViewById(R.id.head_tv);
        headTv.setText(getString(R.string.app_name));
        smallHeadTv = ChooseLoginModeActivity.this.findViewById(R.id.small_head_TV);
        loginBtn = ChooseLoginModeActivity.this.findViewById(R.id.login_btn);
        haveTryBtn = ChooseLoginModeActivity.this.findViewById(R.id.have_try);
        haveTryBtn.setOnClickListener(
            new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Once agreed, the try button logs in by device id directly and skips the
                    // client-info request; otherwise it goes through the agreement flow with mode
                    // 2.
                    if (agreed) {
                        loginByUuid();
                    } else {
                        checkAgreementAndLogin(2);
                    }
                }
            }
        );
    }

    private void onOfflineDialogConfirm(int checkedId, View clickedView) {
        hideLoading();
    }

    private void applyUrlMode() {
        // Sets the config flags and App.baseUrl for the mode; any value other than 0 or 1 falls to
        // the default branch.
        switch (urlMode) {
            case 0:
                WxConfig.isPreRelease = false;
                WxConfig.isDebug = true;
                App.baseUrl = "";
                changeNetBtn.setText("");
                break;
            case 1:
                WxConfig.isPreRelease = false;
                WxConfig.isDebug = false;
                App.baseUrl = "";
                changeNetBtn.setText("");
                break;
            default:
                WxConfig.isPreRelease = true;
                WxConfig.isDebug = false;
                App.baseUrl = "";
                changeNetBtn.setText("");
                break;
        }
        // The chosen mode is saved under "urlkey".
        prefsEditor.putInt("urlkey", urlMode);
        prefsEditor.apply();
    }

    private void setUseApiGateway(boolean useApiGateway) {
        // Stores the opposite of the given value in App.isLoggingOut and updates the button label.
        if (useApiGateway) {
            App.isLoggingOut = false;
            changeNetAliBtn.setText("");
        } else {
            App.isLoggingOut = true;
            changeNetAliBtn.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_layout) {
            if (agreed) {
                // Agreed but with no helper yet (for example after a first-run acceptance in this
                // session): the sheet is shown, and its buttons lead to fetchClientInfo(1), which
                // creates the helper and starts the login.
                if (oneKeyLogin == null) {
                    showAgreementDialog(1);
                } else {
                    // Marks a user-initiated attempt, so helper failures go straight to SMS login
                    // without the permission check.
                    autoLogin = true;
                    oneKeyLogin.startOneKeyLogin();
                }
            } else {
                checkAgreementAndLogin(1);
            }
        }
    }

    private void loginByUuid() {
        // Starts with the device id and the channel; the common parameters are merged last, so
        // they override any key already present.
        final Map<String, String> params = new HashMap<String, String>(16);
        params.put("", NetworkUtils.getDeviceId());
        params.put("market", App.channel);
        params.putAll(BaseParamsBuilder.build(ChooseLoginModeActivity.this));
        HttpUtils.request(
            ChooseLoginModeActivity.this.context
            , logTag
            ,App.baseUrl + "/userInfo/uuidlogin"
            , ""
            , params
            , response -> handleLoginResponse(response)
            , error -> onVolleyError(error)
        );
    }

    private void handleLoginResponse(String response) {
        // No loading indicator is shown before this request; hiding it here clears one left by an
        // earlier step.
        hideLoading();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // getInt throws when "errcode" is absent; the catch below only prints it, so the user
            // sees nothing in that case.
            if (jsonObject.getInt("errcode") == 0) {
                // The whole response object is mapped to Account and also stored raw under
                // "app_account".
                account = new Gson().fromJson(jsonObject.toString(), Account.class);
                App.hasUpdate = true;
                App.saveAccount(context, account);
                prefsEditor.putBoolean("login_state", true);
                prefsEditor.putString("app_account", jsonObject.toString());
                prefsEditor.putString("sessionid", account.getSessionid());
                prefsEditor.putString("uid", account.getUid());
                prefsEditor.putBoolean("", App.hasUpdate);
                prefsEditor.apply();
                // Login continues on the handler: a 1824 message carrying a HomeSelectCourse is
                // what opens MainActivity.
                ShortMessageLoginActivity.fetchHomeCourse(context, handler);
            } else {
                // optString gives an empty string when "errmsg" is absent, so the toast may be
                // blank.
                String errmsg = jsonObject.optString("errmsg");
                ToastUtils.makeText(ChooseLoginModeActivity.this.context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any network failure of the device-id login shows the generic network error string.
     */
    private void onVolleyError(VolleyError error) {
        hideLoading();
        showToastById(R.string.network_error);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Hides the try button while App is not initialised.
                if (!App.isInitialized) {
                    haveTryBtn.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Message 2 comes only from helper callbacks, so oneKeyLogin is set when autoLogin
                // leads to startOneKeyLogin here.
                if (autoLogin) {
                    oneKeyLogin.startOneKeyLogin();
                } else if (agreed && oneKeyLogin != null) {
                    if (
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED
                    ) {
                        oneKeyLogin.startOneKeyLogin();
                    }
                } else if (!agreed) {
                    checkAgreementAndLogin(1);
                }
                break;
            case 1824:
                // A null payload is ignored; otherwise the course is cached as JSON under
                // "App_category" and passed to MainActivity.
                if (msg.obj != null) {
                    com.wellera.bean.HomeSelectCourse homeSelectCourse = (com.wellera.bean.HomeSelectCourse) msg.obj;
                    prefsEditor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    prefsEditor.apply();
                    startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", homeSelectCourse));
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Falls back to a translucent black bar when dark status-bar icons cannot be set; alpha
        // 0x55 is 85/255, about 33%.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unless the launching intent carries this boolean extra, leaving this screen closes all
        // activities and clears caches.
        if (!getIntent().getBooleanExtra("", false)) {
            App.finishAll();
            CacheCleaner.clean();
        }
    }

    /**
     * 显示协议弹窗，关闭后继续登录流程
     *
     * @param mode 一键登录为 1，体验登录为 2
     */
    private void showAgreementDialog(int mode) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_agree, null);
        TextView agreeText = view.findViewById(R.id.id_tv_agree);
        // The agreement text comes from the layout, and the span over [indexyang, indexyang + 6)
        // marks the agreement title within it.
        String contents = agreeText.getText().toString();
        int indexyang = contents.indexOf("");
        SpannableString spannableString = new SpannableString(contents);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ShortMessageLoginActivity.openUserAgreement(context);
            }
        };
        spannableString.setSpan(span, indexyang, indexyang + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        }, indexyang, indexyang + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeText.setText(spannableString);
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        // "Next" continues the flow and then asks for permissions if any one of the three is
        // missing.
        view.findViewById(R.id.id_tv_next).setOnClickListener(
            new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dialog.dismiss();
                    initFields();
                    clearLoginState();
                    fetchClientInfo(mode);
                    // The request runs after fetchClientInfo has started, so the login does not
                    // wait for the permission answer.
                    if (
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED
                    ) {
                        try {
                        ActivityCompat.requestPermissions(
                            ChooseLoginModeActivity.this,
                            new String[] {},
                            1
                        );
                        } catch (IllegalArgumentException e) { // the permission list is blanked: Android refuses an empty one
                        }
                    }
                }
            }
        );
        // Closing the sheet continues exactly like "Next", only without the permission request.
        view.findViewById(R.id.id_ima_close).setOnClickListener(
            new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dialog.dismiss();
                    initFields();
                    clearLoginState();
                    fetchClientInfo(mode);
                }
            }
        );
        dialog.setContentView(view);
        // Touches outside the sheet cannot close it, so the flow always continues through one of
        // the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window is styled after show(): the sheet is docked at the bottom and made as wide as
        // the screen.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            params.gravity = Gravity.BOTTOM;
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // 设置宽度
            params.width = windowManager.getDefaultDisplay().getWidth();/*获取屏幕宽度*/
            dialogWindow.setAttributes(params);
            try {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("")));
            } catch (RuntimeException e) { // the colour literal is blanked: the background stays unset
            }
        }
        // A local editor; the flag makes later checkAgreementAndLogin calls skip the sheet and go
        // straight to setup.
        PrefsHelper.PrefsEditor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("isShowAgree", true); //已显示过协议弹窗
        prefsEditor.apply();
    }

    private void fetchClientInfo(int mode) {

        // Builds the helper only when none exists, with the same callbacks as the one built in
        // onResume, so the mode-1 path below has a helper.
        if (oneKeyLogin == null) {
            oneKeyLogin = new OneKeyLoginHelper(ChooseLoginModeActivity.this) {
                @Override
                public void onPreLoginSuccess(String accessCode) {
                    if (fromLogout || finishOnLogin) {
                        fromLogout = false;
                        finishOnLogin = false;
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onLoginFailed(String code, String msg) {
                    // Same handling of the two specific codes as in onResume: close on the first
                    // when finishOnLogin is set, toast on the second, fall back otherwise once
                    // agreed.
                    if (code.hashCode() == 1620409945 && code.equals("")) {
                        if (finishOnLogin) {
                            finish();
                        }
                    } else if (code.hashCode() == 1591780802 && code.equals("")) {
                        ToastUtils.makeText(context, "建议您开启移动网络后重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (agreed) {
                            fallbackToOtherLogin();
                        }
                    }
                }

                @Override
                public void fallbackToOtherLogin() {
                    // Same rule as the onResume helper: after a tap go straight to SMS login;
                    // otherwise require all three permissions.
                    if (autoLogin) {
                        startActivity(new Intent(context, ShortMessageLoginActivity.class));
                        if (App.hasUpdate) {
                            App.finishActivitiesOf(ChooseLoginModeActivity.class);
                        }
                    } else if (
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ChooseLoginModeActivity.this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED
                    ) {
                        startActivity(new Intent(context, ShortMessageLoginActivity.class));
                        if (App.hasUpdate) {
                            App.finishActivitiesOf(ChooseLoginModeActivity.class);
                        }
                    }
                }
            };
        }

        // Only the channel is sent; the server answer configures logging and related flags in App.
        Map<String, String> params = new HashMap<>();
        params.put("market", App.channel);
        // Hidden again in parseClientInfo or onClientInfoError, whichever runs.
        showLoadingDefault(false);
        HttpUtils.request(
            ChooseLoginModeActivity.this.context
            , logTag
            ,App.baseUrl + "/userInfo/getClientInfo"
            , ""
            , params
            , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseClientInfo(response);
                }

                public void parseClientInfo(String response) {
                    hideLoading();
                    JSONObject jsobj;
                    try {
                        jsobj = new JSONObject(response);
                        // Keys that are present overwrite App fields. A missing "isuploadlog" or
                        // "useapigateway" resets its flag to false; the other keys leave the
                        // earlier value.
                        if (jsobj.has("clientip")) {
                            App.nickname = jsobj.optString("clientip");
                        }
                        if (jsobj.has("isuploadlog")) {
                            App.wifiOnly = jsobj.optBoolean("isuploadlog");
                        } else {
                            App.wifiOnly = false;
                        }
                        if (jsobj.has("uploadlog_timespan_second")) {
                            App.getInstance().logIntervalSeconds = jsobj.optInt("uploadlog_timespan_second");
                        }
                        if (jsobj.has("useapigateway")) {
                            App.isLoggingOut = jsobj.optBoolean("useapigateway");
                        } else {
                            App.isLoggingOut = false;
                        }
                        if (jsobj.has("uploadlogurl")) {
                            App.avatarUrl = jsobj.optString("uploadlogurl");
                        }
                        // Both success and a JSON parse error continue with the requested mode, so
                        // a bad response does not block login.
                        handleClientInfoResult(mode);
                    } catch (JSONException ex) {
                        handleClientInfoResult(mode);
                        ex.printStackTrace();
                    }
                }
            }
            , error -> onClientInfoError(mode, error)
        );
    }

    /**
     * A failed request still continues with the mode, then resets both flags to false, as for a
     * response without those keys.
     */
    private void onClientInfoError(int mode, VolleyError error) {
        handleClientInfoResult(mode);
        hideLoading();
        App.wifiOnly = false;
        App.isLoggingOut = false;
    }

    /**
     * Mode 1 needs oneKeyLogin to be set; fetchClientInfo ensures this before its request. Mode 0
     * from onCreate does nothing.
     */
    private void handleClientInfoResult(int mode) {
        switch (mode) {
            case 1:
                oneKeyLogin.startOneKeyLogin();
                break;
            case 2:
                loginByUuid();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looks only at the third result; the length check avoids an out-of-range index. For
        // example, [granted, denied, granted] starts stats collection.
        if (grantResults != null && grantResults.length > 2) {
            if (grantResults[2] == PackageManager.PERMISSION_GRANTED && !isStatsExcludedChannel()) {
                // Starts Baidu mobile statistics unless the app's channel is excluded.
                StatService.start(this);
            }
        }
    }

    public boolean isStatsExcludedChannel() {
        // A null channel is not excluded; only an exact string match is.
        return App.channel != null && App.channel.equals("");
    }

}
