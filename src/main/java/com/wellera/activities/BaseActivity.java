/*
 * Base activity that screens extend for shared lifecycle, dialog, networking and login plumbing.
 * Creation registers the activity with app-wide trackers, sets the context and start time, and
 * listens for screen on/off broadcasts; destruction logs a page-view event with the elapsed
 * seconds and undoes that setup. Requests go out through requestApiCore or requestApiWithError,
 * either via the ApiClient gateway or a Volley post, and a RequestCallback reads the reply's
 * errcode. Zero flows through handleResponse to the onJsonResponseExtra hook; other codes become
 * message 1000 on the handler, which shows error dialogs. Resume also handles deep-link parameters
 * kept in App statics, and onWxResponse stores a WeChat auth code in a static field.
 */
package com.wellera.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.loginandregister.PassWordLoginActivity;
import com.wellera.loginandregister.SplashActivity;
import com.wellera.utils.ActivityTracker;
import com.wellera.utils.ApiInitializer;
import com.wellera.utils.EventLogBuilder;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.KeyboardUtils;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.TryLoginDialog;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.DialogBuilder;
import com.wellera.view.LoadingDialog;
import com.wellera.view.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import api.ApiClient;
import com.wellera.settings.AppSettings;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    /**
     * Static so every activity instance sees the same value; onWxResponse writes the auth code
     * here only on ERR_OK.
     */
    public static String wxAuthCode = "";
    /**
     * Cleared by onWxResponse as soon as any response, even a null one, arrives.
     */
    public static boolean wxAuthPending = false;
    public static boolean sFlagE = false;
    public static String wxAppId;
    public static String wxAppSecret;
    public static String wxTemplateId;
    /**
     * Created once and reused by showErrorDialogWithListener, so back-to-back errors update one
     * dialog instead of stacking several.
     */
    private DialogBuilder confirmDialog;
    /**
     * Holds only the latest dialog from showTwoButtonDialogCancelable, so onDestroy can dismiss
     * it.
     */
    private DialogBuilder alertDialog;
    /**
     * Created lazily by showLoading and kept for the activity's lifetime.
     */
    private LoadingDialog loadingDialog;
    public static IWXAPI wxApi;
    /**
     * startTime is set in initFields and endTime in onDestroy; logEvent divides their difference
     * by 1000 to get whole seconds.
     */
    public long startTime, endTime;
    /**
     * Simple class name of the concrete subclass, used as the log tag and passed to
     * EventLogBuilder and HttpUtils.
     */
    public String logTag;
    /**
     * Starts true and is then driven only by screenReceiver broadcasts.
     */
    protected boolean screenOn = true;
    /**
     * Each request overwrites this field, but the in-flight request keeps its own RequestCallback,
     * so earlier replies still arrive with their own requestCode.
     */
    private RequestCallback callback;
    /**
     * Both request methods set this to "ytkapi" before sending, and the gateway reply is only read
     * when it matches.
     */
    private String apiType;
    private int count = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the account into the saved bundle lets onRestoreInstanceState put it back
        // through App.restoreAccountFromBundle after the activity is recreated.
        App.saveAccountToBundle(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        App.restoreAccountFromBundle(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // sdkVersion 2 means a deep link was parsed earlier but deferred. Once the login_state
        // preference is true, any non-splash activity switches to 1 and opens the live entry with
        // the stored parameters; the splash screen keeps 2 so a later activity does it.
        if(App.sdkVersion == 2){
            PrefsHelper h = new PrefsHelper(context,null,Context.MODE_PRIVATE);
            if(h.getBoolean("login_state",false)){
                // context was set to this in initFields; the cast only gives the BaseActivity type
                // that LiveEntryHelper takes.
                BaseActivity that = (BaseActivity) context;
                if(that instanceof SplashActivity  ){
                    App.sdkVersion = 2;
                }else {
                    App.sdkVersion = 1;
                    LiveEntryHelper helper = new LiveEntryHelper(that,App.ossBucket,App.credentialUrl,App.channelUrl, App.credentialMPHUrl);
                    helper.refresh();
                }
            }
        }else{
            // When nothing is deferred, the intent is checked for a deep link on every resume, not
            // only on first creation.
            handleDeepLink();
        }
    }

    /**
     * Example: a VIEW link with fromHtml=1 and all four other parameters, opened on
     * SplashActivity, sets sdkVersion 2 and stops. Opened elsewhere with login_state true, it sets
     * 1 and refreshes the live entry. Without login it sets 2 and shows the try-login dialog, and
     * onResume picks it up after login.
     */
    private void handleDeepLink() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                if (data != null) {
                    String fromHtml = data.getQueryParameter("fromHtml");
                    // The App fields are assigned before the null check, so a link missing any
                    // parameter still replaces the previously stored values before returning.
                    App.ossBucket = data.getQueryParameter("ChannelNumber");
                    App.credentialUrl = data.getQueryParameter("Type");
                    App.channelUrl = data.getQueryParameter("CourseId");
                    App.credentialMPHUrl = data.getQueryParameter("Title");

                    if (fromHtml == null || App.ossBucket == null || App.credentialUrl == null
                            || App.channelUrl == null || App.credentialMPHUrl == null) {
                        return;
                    }

                    // Only the exact value "1" proceeds; any other value returns with the
                    // parameters already stored.
                    if (!fromHtml.equals("1")) {
                        return;
                    }

                    if (context instanceof SplashActivity) {
                        App.sdkVersion = 2  ;
                        return;
                    }
                    PrefsHelper h = new PrefsHelper(context,null,Context.MODE_PRIVATE);
                    if(h.getBoolean("login_state",false)){

                        BaseActivity that = (BaseActivity) context;
                        App.sdkVersion = 1;
                        LiveEntryHelper helper = new LiveEntryHelper(that,App.ossBucket,App.credentialUrl,App.channelUrl, App.credentialMPHUrl);
                        helper.refresh();
                    }else {
                        // Marking 2 defers the entry; the onResume branch above completes it once
                        // login_state becomes true.
                        App.sdkVersion = 2;
                        TryLoginDialog.showTryLoginDialog(context);
                    }


                }
            }
        }
    }


    @Override
    public void onPause() {super.onPause(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Initialization and tracker registration come before initFields, so they run even when
        // the status check below restarts the app.
        ApiInitializer.init(this, App.getInstance());
        ActivityTracker.register(this);
        App.addActivity(this);
        initFields();

        // Status -1 sends the user to SplashActivity and closes every tracked activity. The return
        // only leaves this method; a subclass onCreate that called super keeps running afterwards.
        if (StatusHolder.getInstance().getStatus() == -1) {
            startActivity(new Intent(BaseActivity.this, SplashActivity.class));
            finish();
            App.finishAll();
            return;
        }

    }

    /**
     * Alternative setup that calls FragmentActivity.onCreate directly. It skips ApiInitializer and
     * ActivityTracker.register, and on status -1 it finishes only this activity instead of calling
     * App.finishAll.
     */
    protected void initActivity(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        App.addActivity(this);
        initFields();

        if (StatusHolder.getInstance().getStatus() == -1) {
            startActivity(new Intent(BaseActivity.this, SplashActivity.class));
            finish();
            return;
        }

    }

    private void initFields() {

        logTag = getClass().getSimpleName();
        // Most helpers below use this field, so it must be set before any dialog, request or
        // preference call.
        context = this;

        // 动态注册配置屏幕的开关广播接收者
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        // One receiver is registered under two filters; the single unregisterReceiver in onDestroy
        // removes it for both.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        startTime = System.currentTimeMillis();
    }

    protected Context context;

    @Override
    public void setContentView(int layoutResId) {

        // Every layout set through this override gets the status bar styling and back-button
        // wiring, so subclasses get both just by passing a layout id.
        super.setContentView(layoutResId);
        setStatusBar();
        initViews();
    }

    public void initViews() {

        // Layouts without this id keep no back handler and skip the listener.
        View backView = findViewById(R.id.gobcak_iv);
        if (backView == null) {
            return;
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }
        });
    }

    /**
     * The keyboard is hidden before finishing so it does not linger over the next screen;
     * MainActivity with showtag 1 is opened only when AppSettings says so.
     */
    private void onCloseClicked(View v) {
        KeyboardUtils.hideKeyboard(this);
        finish();
        if(AppSettings.getInstance().shouldOpenMain(context)){
            Intent intent = new Intent(context,MainActivity.class);
            intent.putExtra("showtag",1);
            startActivity(intent);
        }
    }


    /**
     * Appends one event to App.pendingLogs, creating the array on first use; nothing is logged
     * while the isFirstOpen preference is true or absent. Example: startTime 10000 and endTime
     * 73500 give 63500 ms, which integer division turns into duration "63".
     */
    public void logEvent (String eventLevel, String eventType, String exception, String oid, String ourl, String iid, String iurl, String title, String url, String page_view_id, String requestOid) {
        if (App.pendingLogs == null) {
            App.pendingLogs = new JSONArray();
        }
        PrefsHelper h = new PrefsHelper(context,null,Context.MODE_PRIVATE);
        if(!h.getBoolean("isFirstOpen", true)){
            long duration = (endTime - startTime) / 1000;
            JSONObject evtLog = EventLogBuilder.build(
                    context, eventLevel, eventType, logTag, String.valueOf(duration), exception,
                    oid, ourl, iid, iurl, title, url, page_view_id, requestOid, "");

            App.pendingLogs.put(evtLog);
        }
    }

    public void setStatusBar() {

        // Dark theme is turned off before the translucent status bar is applied, then requested
        // again below; its boolean result picks the fallback.
        PermissionUtils.setStatusBarDarkTheme(this, false);

        PermissionUtils.setTranslucentStatus(this);

        // 设置失败时使用半透明的状态栏颜色
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            // Used only when the dark-theme call reports failure, so the light status bar text
            // stays readable.
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // endTime must be set before logEvent, or the page-view duration would use its earlier
        // value.
        endTime = System.currentTimeMillis();
        logEvent("INFO", "PageView", "", "", "", "", "", "", "", "", "");

        unregisterReceiver(screenReceiver);
        hideLoading();
        // Removing all queued messages stops error dialogs built by sendErrorMessage from running
        // after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        App.finishSameActivities(this);
        App.removeActivity(this);
        ActivityTracker.unregister(this);
    }

    public void showLoadingDefault(boolean cancelable) {

        showLoading("", cancelable);
    }

    public void showLoadingMessage(String message) {

        showLoading(message, true);
    }

    /**
     * If the dialog is already showing, it is shown again and the method returns, leaving its
     * message and cancelable flag unchanged. Nothing happens once the activity is finishing.
     */
    public void showLoading(String loadingMessage, final boolean cancelable) {

        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(context);
        } else if (loadingDialog.isShowing()) {

            loadingDialog.show();



            return;
        }

        if (!TextUtils.isEmpty(loadingMessage)) {
            loadingDialog.setMessage(loadingMessage);
        }

        loadingDialog.setMessage(loadingMessage);

        if(loadingDialog == null){
            return;
        }
        loadingDialog.show();
        loadingDialog.setCancelable(cancelable);

    }

    /**
     * Does nothing when no loading dialog was ever created or it is already hidden, so error paths
     * can call it repeatedly.
     */
    public void hideLoading() {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showErrorDialogById(int messageId) {

        showErrorDialog(getString(messageId));
    }

    public void showErrorDialog(String message) {

        showErrorDialogWithListener(message, null);
    }

    /**
     * A null or empty message shows nothing. If the reused dialog is already open, its text and
     * listener are replaced in place without calling show again.
     */
    public void showErrorDialogWithListener(String message, ConfirmDialog.ButtonClickListener listener) {

        if (!TextUtils.isEmpty(message)) {

            if (confirmDialog == null) {
                confirmDialog = DialogBuilder.create(context);
            }
            confirmDialog.setContent(null, message,
                    Gravity.CENTER).setPositiveButton("确定", listener);

            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
    }

    public void showToastById(int message) {

        String text = getString(message);
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so code holding any Context, not only a BaseActivity, can show the network-error
     * toast.
     */
    public static void showNetworkErrorToast(Context context) {

        ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    public void showNetworkErrorToastHere() {

        ToastUtils.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new dialog on each call and keeps no reference, so onDestroy does not dismiss it.
     */
    public void showConfirmDialog(String title, String content, String btnText, ConfirmDialog.ButtonClickListener buttonClickListener) {

        DialogBuilder.create(context).setContent(
                title,
                content,
                Gravity.CENTER
        ).setPositiveButton(
                btnText,
                buttonClickListener
        ).show();
    }

    public void showTwoButtonDialog(String title, String message,
                                    String okText, ConfirmDialog.ButtonClickListener okClick,
                                    String cancelText, ConfirmDialog.ButtonClickListener cancelClick) {

        DialogBuilder.create(context).setContent(
                title,
                message,
                Gravity.CENTER
        ).setPositiveButton(
                okText,
                okClick
        ).setNegativeButton(
                cancelText,
                cancelClick
        ).show();
    }

    /**
     * @param cancelable true可以手动取消
     */
    public void showTwoButtonDialogCancelable(String title, String message,
                                              String okText, ConfirmDialog.ButtonClickListener okClick,
                                              String cancelText, ConfirmDialog.ButtonClickListener cancelClick, boolean cancelable) {

        // Kept in alertDialog so onDestroy can dismiss it; a newer call replaces the reference and
        // the older dialog is no longer tracked.
        alertDialog = DialogBuilder.create(context);
        alertDialog.setContent(
                title,
                message,
                Gravity.CENTER
        ).setPositiveButton(
                okText,
                okClick
        ).setNegativeButton(
                cancelText,
                cancelClick
        ).setCancelable(cancelable).show();
    }

    /**
     * Uses requestCode 0 with the loading dialog on, so subclass hooks can't tell these replies
     * apart by code.
     */
    public void requestApi(String apiUrl, String apiName, HashMap<String, String> params) {
        requestApiWithCode(apiUrl, apiName, params, 0);
    }

    public void requestApiWithCode(String apiUrl, final String apiName, HashMap<String, String> params, int requestCode) {
        requestApiCore(apiUrl, apiName, params, requestCode, true, true);
    }

    /**
     * Goes through requestApiWithError with loading on and an empty exceptionInterface, keeping
     * the given requestCode.
     */
    public void requestApiWithTag(String apiUrl, final String apiName, HashMap<String, String> params, int requestCode, String interfames) {
        requestApiWithError(apiUrl, apiName, params, requestCode, true, true, "");
    }


    /**
     * withLoading controls whether a blocking loading dialog is shown. Each call replaces the
     * callback field, but each RequestCallback keeps its own requestCode.
     */
    public void requestApiCore(String apiUrl, String apiName, HashMap<String, String> params,
                               int requestCode, boolean withLoading, boolean gateway) {
        // With withLoading false no dialog is opened, but RequestCallback still calls hideLoading,
        // which also closes a dialog opened by another request.
        if (withLoading) {
            showLoadingDefault(false);
        }

        apiType = "ytkapi";

        callback = new RequestCallback(requestCode, gateway);

        // The route is chosen per call. While App.isLoggingOut is true and the URL contains
        // App.baseUrl, the request goes as a form POST through ApiClient. Otherwise HttpUtils
        // posts through Volley, with the callback as its success listener.
        if (App.isLoggingOut && apiUrl.contains(App.baseUrl)) {
            if (TextUtils.equals("ytkapi", apiType)){
                ApiClient.getInstance().sendAsync(buildApiRequest(params, apiUrl), callback);
            }
        } else {

            HttpUtils.post(context, logTag, apiUrl, apiName, params, callback, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {

                    // runOnUiThread runs the block at once if already on the UI thread and posts
                    // it otherwise, so the toast and hideLoading always run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LogUtils.d(logTag, error.getMessage());
                            showToastById(R.string.network_error);
                            hideLoading();
                           // Subclasses still get onNetworkError after a network error, so any
                           // refresh state they hold can end.
                           onNetworkError(requestCode);
                        }
                    });
                }
            });
        }
    }

    /**
     * Example: apiUrl App.baseUrl + "/user/info" becomes path "/user/info", and each map entry
     * becomes a body field. params must not be null because its entrySet is iterated directly.
     */
    private ApiRequest buildApiRequest(HashMap<String, String> params, String apiUrl) {
        String api = apiUrl.replace(App.baseUrl, "");
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, api);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            apiRequest.addParam(entry.getKey(), entry.getValue(), ParamPosition.BODY, false);
        }
        return apiRequest;
    }

    /**
     * Same routing as requestApiCore; on a Volley error it shows a fixed no-network message
     * instead of the network_error resource.
     */
    public void requestApiWithError(String apiUrl, final String apiName, HashMap<String, String> params,int requestCode,  boolean withLoading, boolean gateway,String exceptionInterface) {
        if (withLoading) {
            showLoadingDefault(false);
        }

        apiType = "ytkapi";
        callback = new RequestCallback(requestCode, gateway);
        if (App.isLoggingOut && apiUrl.contains(App.baseUrl)) {
            if (TextUtils.equals("ytkapi", apiType)){
                ApiClient.getInstance().sendAsync(buildApiRequest(params, apiUrl), callback);
            }
        } else {

            HttpUtils.post(context, logTag, apiUrl, apiName, params, callback, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LogUtils.d(logTag, error.getMessage());
                            ToastUtils.makeText(context, "无网络连接，请检查网络设置~", Toast.LENGTH_SHORT).show();
                            hideLoading();
                            onNetworkError(requestCode);
                        }
                    });
                }
            });
        }
    }

    /**
     * Error code 40002 is dropped completely, with no dialog and no onErrorCode call. Any other
     * code queues message 1000 carrying errMsg and the code. onErrorCode runs synchronously, so it
     * comes before the handler shows the dialog.
     */
    protected void sendErrorMessage(int reqCode, int errCode, String errMsg) {

        if(errCode != 40002){
            Message msg = handler.obtainMessage(1000, errMsg);
            msg.arg1 = errCode;
            msg.sendToTarget();
            onErrorCode(reqCode, errCode);

        }
    }

    /**
     * By default every server error code is passed on to the onErrorHandled hook.
     */
    protected void onErrorCode(int requestCode, int errCode) {
        onErrorHandled(requestCode);
    }

    /**
     * Empty hook reached from the Volley error listeners after the toast and hideLoading.
     */
    protected void onNetworkError(int reqCode) {
    }

    protected void handleResponse(String response, int requestCode) throws Exception {
        handleResponseWithExtra(response, requestCode, null);
    }

    /**
     * URL-decoding turns percent escapes back into characters, so "%7B%22errcode%22%3A0%7D"
     * becomes {"errcode":0}; it also turns '+' into a space. If decoding throws, the raw text is
     * kept. With no extra, bad JSON is only printed; with an extra, the JSONException reaches the
     * caller.
     */
    protected void handleResponseWithExtra(String response, int requestCode, Object extra) throws Exception {
        try {
            response = URLDecoder.decode(response, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.info(logTag, "response URLDecoder.decode:" + response);

        if (extra == null) {
            try {
                onJsonResponse(new JSONObject(response), requestCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            onJsonResponseExtra(new JSONObject(response), requestCode, extra);
        }
    }

    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        onJsonResponseExtra(jsonObject, requestCode, null);
    }

    /**
     * Empty hook; onJsonResponse sends its results here with a null extra, so subclasses can
     * override this one method.
     */
    protected void onJsonResponseExtra(JSONObject jsonObject, int requestCode, Object extra) {

    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than screen-on, including screen-off, sets the flag to false.
            screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        }
    };

    protected void handleOtherMessage(Message msg) {

    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {   // is executed on UI thread, called when messages appear in the queue.

            super.handleMessage(msg);
            // Only what 1000 comes from sendErrorMessage; other messages go to the
            // handleOtherMessage hook.
            if (msg.what != 1000) {
                handleOtherMessage(msg);
                return;
            }


            // Codes 40052 and 40006 both open PassWordLoginActivity and close all tracked
            // activities when the button is pressed; 40006 also appends a re-login prompt to the
            // message. Other codes get a plain dialog.
            if (msg.arg1 == 40052) {
                showErrorDialogWithListener(String.valueOf(msg.obj), new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        context.startActivity(new Intent(context , PassWordLoginActivity.class));
                        App.finishAll();
                    }
                });

            } else if (msg.arg1 == 40006) {
                showErrorDialogWithListener(msg.obj + ",请重新登录", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which,View v) {

                        context.startActivity(new Intent(context , PassWordLoginActivity.class));
                        App.finishAll();
                    }

                });
            } else {
                showErrorDialog(String.valueOf(msg.obj));
            }
        }
    };

    /**
     * One object serves both paths: Response.Listener receives Volley text, and ApiCallback
     * receives gateway replies and failures.
     */
    class RequestCallback implements ApiCallback , Response.Listener {
        private int requestCode;
        /**
         * The constructor always sets this to true, so the hide and toast branches guarded by it
         * always run.
         */
        private boolean loadingShown;

        @Override
        public void onResponse(Object response) {
            handleJsonResponse((String) response);
        }

        public RequestCallback(int code, boolean gateway) {
            this.requestCode = code;
            this.loadingShown = true;
        }

        /**
         * 此处是Volley的回调
         */
        public void handleJsonResponse(String responseText) {
            try {
                JSONObject json = new JSONObject(responseText);
                // optInt returns 0 when errcode is absent, so a JSON body without that field
                // counts as success.
                final int errcode = json.optInt("errcode");
                final String errmsg = json.optString("errmsg");

                if (errcode == 0) {
                    handleResponse(responseText, requestCode);

                }else if (40051 == errcode) {
                    // Code 40051 skips sendErrorMessage and hands the current session id to
                    // shouldInterceptUrl, which does nothing by default.
                    shouldInterceptUrl(App.getAccount(context).getSessionid());
                }else {
                    sendErrorMessage(requestCode, errcode, errmsg);
                }
            } catch (Exception e) {
                LogUtils.e(logTag, e.getMessage());
                showErrorDialogById(R.string.unknown_json);
            }
            if (loadingShown) {
                hideLoading();
            }
        }

        @Override
        public void onFailure(ApiRequest request, Exception e) {
            // The dialog is hidden first; the toast and onErrorHandled are posted to the handler
            // so they run on the main thread.
            hideLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (loadingShown) {
                        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                    onErrorHandled(requestCode);
                }
            });
        }

        @Override
        public void onResponse(final ApiRequest request, final ApiResponse response) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoading();
                        String result = null;
                        // The gateway body is read only when apiType is "ytkapi"; both request
                        // methods set that before sending.
                        if (TextUtils.equals("ytkapi", apiType)) {
                            result = ApiClient.readResponse(response, request);
                        }

                        JSONObject json = new JSONObject(result);
                        final int errcode = json.optInt("errcode");
                        final String errmsg = json.optString("errmsg");

                        final String data = result;
                        // Dispatch is posted rather than run inline, so subclass handlers run
                        // after this block finishes and after its final hideLoading.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (errcode == 0) {
                                    try {
                                        handleResponse(data, requestCode);
                                    } catch (Exception e) {
                                        LogUtils.d(logTag, e.getMessage());
                                    }
                                }else  if (40051 == errcode) {
                                    shouldInterceptUrl(App.getAccount(context).getSessionid());
                                }  else {
                                    try {
                                        sendErrorMessage(requestCode, errcode, errmsg);
                                    } catch (Exception e) {
                                        LogUtils.d(logTag, e.getMessage());
                                    }
                                }
                            }
                        });

                    } catch (final Exception e) {
                        // Parse failures, including any thrown while reading the response, post
                        // the unknown_json dialog and then the onApiResponseFailed hook.
                        LogUtils.d(logTag, e.getMessage());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                showErrorDialogById(R.string.unknown_json);
                                onApiResponseFailed(request, response, requestCode);
                            }
                        });
                    }
                    if (loadingShown) { hideLoading(); }
                }
            });
        }
    }

    /**
     * Default reaction to an unreadable gateway reply only hides the loading dialog; subclasses
     * can add their own handling.
     */
    protected void onApiResponseFailed(ApiRequest request, ApiResponse response, int requestCode) {
        hideLoading();
    }

    /**
     * Empty hook reached by the default onErrorCode and by gateway transport failures, letting
     * subclasses end refresh or retry state.
     */
    protected void onErrorHandled(int reqCode) {}

    /**
     * Called with the session id when a reply carries errcode 40051; this default returns false
     * and does nothing.
     */
    public boolean shouldInterceptUrl(String sessionId) {
        return false;
    }

    public void setFullScreen(boolean fullScreen) {

        // FLAG_FULLSCREEN is changed through the layout attributes and FLAG_LAYOUT_NO_LIMITS
        // through addFlags or clearFlags, so a true call followed by a false call restores both
        // flags.
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    // 微信登录
    public void onWxResponse(BaseResp resp) {
        // Cleared before the null check, so any callback, even a null response, ends the pending
        // state.
        wxAuthPending = false;
            if (resp != null) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        ToastUtils.makeText(context, "用户授权被拒，错误信息：" + resp.errStr, Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtils.makeText(context, "用户取消授权", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        ToastUtils.makeText(context, "页面刷新中，请稍候..", Toast.LENGTH_SHORT).show();
                        // The cast assumes an ERR_OK response is a SendAuth.Resp; the code goes
                        // into the static field for whichever screen reads it next.
                        wxAuthCode = ((SendAuth.Resp) resp).code;
                        break;
                    default:
                        ToastUtils.makeText(context, "用户授权失败，错误码：" + resp.errCode, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                ToastUtils.makeText(context, "用户授权失败，错误信息：微信响应失败", Toast.LENGTH_SHORT).show();
            }
    }

}
