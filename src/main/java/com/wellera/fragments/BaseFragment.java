/*
 * Provides shared plumbing for fragments: loading and message dialogs, page-view logging, and a
 * request pipeline whose results reach overridable hooks. sendRequest stores a fresh
 * ResultCallback. It sends through the cloud API client when App.isLoggingOut is set and the URL
 * contains App.baseUrl, and through HttpUtils otherwise. Replies with errcode 0 pass through
 * handleResponseText to onJsonResponse. Other codes become a what=1000 message on handler, which
 * shows a dialog or a re-login prompt. onAttach stamps createTime and onDestroy stamps destroyTime
 * before logging the page view, so the logged staying time needs both.
 */
package com.wellera.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.loginandregister.PassWordLoginActivity;
import com.wellera.utils.EventLogBuilder;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.DialogBuilder;
import com.wellera.view.LoadingDialog;
import com.wellera.view.ToastUtils;

import api.ApiClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * 页面的名称，用于统计日志
     */
    public String pageName;
    /**
     * Set from the Activity in onAttach and used by every dialog, toast and request helper here.
     * It stays null until the fragment is attached.
     */
    protected Context context;
    /**
     * Created lazily on the first showProgressDialog, then reused, so one dialog instance serves
     * every loading state of this fragment.
     */
    private LoadingDialog loadingDialog;

    /**
     * Replaced on each sendRequest, so it refers to the latest request. Earlier callbacks keep
     * their own requestCode and finished flag.
     */
    private ResultCallback responseCallback;

    //页面开启的时间戳,用于统计会话的时长
    public long createTime;
    /**
     * Set in onDestroy just before logEvent, which turns destroyTime - createTime into whole
     * seconds.
     */
    public long destroyTime;

    /**
     * Set to "ytkapi" by sendRequest. ResultCallback extracts a cloud response body only while it
     * equals that value.
     */
    private String apiTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context != null) {
            this.context = context;
        }
        // Defaults to the concrete subclass's simple name, e.g. "MyCourseListFragment". It tags
        // logs and HttpUtils requests.
        pageName = getClass().getSimpleName();
        createTime = System.currentTimeMillis();
    }

    public void showLoading(boolean cancleable) {
        showProgressDialog("", cancleable);
    }

    protected void showLoadingWithMessage(String message) {
        showProgressDialog(message, true);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // The message is applied only when non-empty, so an empty message leaves the dialog's
        // current text. The dialog is shown only while the fragment is added to an Activity.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(context);
        }
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }

        if (loadingDialog == null) {
            return;
        }
        if (isAdded() && getActivity() != null) {
            loadingDialog.show();
        }
        loadingDialog.setCancelable(true);
    }

    /**
     * 统计页面停留的时间，
     * 统计数据由app静态变量 <code>App.pendingLogs</code>来保存
     */
    public void logEvent(String category, String action, String label, String item1, String item2, String item3,
                         String item4, String item5, String item6, String item7, String item8) {
        // The shared App.pendingLogs array is created on first use, even when the first-open check
        // below then returns without adding anything.
        if (App.pendingLogs == null) App.pendingLogs = new JSONArray();

        PrefsHelper sp = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        // The default is true, so nothing is logged until the "isFirstOpen" preference is stored
        // as false.
        boolean isFirstOpen = sp.getBoolean("isFirstOpen", true);
        //第一次打开不记录日志
        if (isFirstOpen) {
            return;
        }

        // Integer seconds between attach and destroy. For example, createTime 10000 and
        // destroyTime 73500 give 63500 / 1000 = 63. If called before onDestroy, destroyTime is
        // still 0 and the result is negative.
        long stayingTime = (destroyTime - createTime) / 1000;

        JSONObject log = EventLogBuilder.build(context, category, action, pageName, stayingTime + "",
                label, item1, item2, item3, item4, item5, item6, item7, item8, "");
        App.pendingLogs.put(log);

    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyTime must be set before logEvent so the page-view entry carries the real staying
        // time.
        destroyTime = System.currentTimeMillis();

        // 记录统计信息
        logEvent("INFO", "PageView", "",
                "", "",
                "", "", "", "", "", "");

        dismissLoading();
        // Drops queued messages and posted Runnables, so no pending error dialog or cloud callback
        // body runs after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected void showMessage(int id) {
        if (isAdded()) {
            // getString needs an attached fragment, hence the isAdded guard.
            showMessageDialog(getString(id));
        }
    }

    public void showTwoButtonDialog(String title, String msg, String btnTxt_1, ConfirmDialog.ButtonClickListener clickListener_1,
                                    String btnTxt_2, ConfirmDialog.ButtonClickListener clickListener_2) {
        DialogBuilder.create(context).setContent(title, msg, Gravity.CENTER)
                .setPositiveButton(btnTxt_1, clickListener_1).setNegativeButton(btnTxt_2, clickListener_2).show();
    }

    public void showMessageDialog(String message) {
        if (!TextUtils.isEmpty(message)) {
            DialogBuilder.create(context).setContent(null, message, Gravity.CENTER).setPositiveButton("确定", null).show();
        }
    }

    public void showToast(int resId) {
        // When context is null, this call only fills context from getContext and shows nothing.
        // Later calls then show the toast.
        if (context == null) {
            context = getContext();
        } else {
            String info = context.getString(resId);
            if (!TextUtils.isEmpty(info)) {
                ToastUtils.makeText(context, info, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showNetworkError() {
        if (isAdded()) {
            ToastUtils.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void showConfirmDialog(String message, final ConfirmDialog.ButtonClickListener listener) {
        if (!TextUtils.isEmpty(message)) {
            DialogBuilder.create(context).setContent(null, message, Gravity.CENTER).setPositiveButton("确定", listener).show();
        }
    }

    /**
     * 网络请求相关
     */

    public void sendRequest(String url, String message, HashMap<String, String> parameters, final int requestCode) {
        // Defaults finished to true, and that overload defaults hasLoading to true, so the plain
        // form shows a cancelable loading dialog and dismisses it after parsing.
        sendRequest(url, message, parameters, requestCode, true);
    }

    public void sendRequest(final String url, String message, HashMap<String, String> parameters, final int requestCode, boolean finished) {
        sendRequest(url, message, parameters, requestCode, finished, true);
    }

    public void sendRequest(final String url, String message, HashMap<String, String> parameters, final int requestCode, boolean finished, final boolean hasLoading) {
        if (hasLoading) {
            showLoading(true);
        }
        apiTag = "ytkapi";

        responseCallback = new ResultCallback(requestCode, finished);

        // Only while App.isLoggingOut is set and the URL contains App.baseUrl does the request go
        // through the cloud API client. Every other request, including one to another host, goes
        // through HttpUtils with Volley error handling.
        if (App.isLoggingOut && url.contains(App.baseUrl)) {
            if (TextUtils.equals(apiTag, "ytkapi")) {
                ApiRequest request = buildApiRequest(parameters, url);
                ApiClient.getInstance().sendRequest(request, responseCallback);
            }
        } else {
            HttpUtils.send(context, pageName, url, message, parameters, responseCallback
                    , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a Volley error the loading dialog is closed and onRequestError
                            // runs. The network-error toast appears only when this request showed
                            // loading.
                            LogUtils.logError(null, error.getMessage());
                            dismissLoading();
                            onRequestError(requestCode);

                            if (hasLoading) {
                                showToast(R.string.network_error);
                            }
                        }
                    });
        }
    }

    private ApiRequest buildApiRequest(HashMap<String, String> parameters, String url) {
        // The cloud client takes a path, so the base URL is stripped. For example, App.baseUrl +
        // "/myStudyCenter/findMyCourseLists" becomes "/myStudyCenter/findMyCourseLists". Each
        // parameter goes into the form body.
        String cloudencryPath = url.replace(App.baseUrl, "");
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, cloudencryPath);
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            request.addParam(param.getKey(), param.getValue(), ParamPosition.BODY, false);
        }
        return request;
    }

    /**
     * 接口发生异常时进行回调的方法；
     *
     * @param requestCode 接口编码
     */
    protected void onRequestError(int requestCode) {
        //Do nothing
    }

    /**
     * 请求成功，即返回的错误码什么都没问题的情况下
     *
     * @param json
     * @param requestCode 请求编码
     * @throws Exception
     */
    protected void onJsonResponse(final JSONObject json, int requestCode) throws Exception {
        // Forwards with a null object. handleResponseText picks this two-argument form when its
        // object is null, so a subclass may override either form.
        onJsonResponse(json, requestCode, null);
    }

    protected void onCloudResponse(final ApiRequest request, final ApiResponse response, int requestCode) {
        // Reached only from the cloud success callback's catch path, through handler, when the
        // body could not be extracted or parsed.
        dismissLoading();
    }

    protected void onJsonResponse(final JSONObject json, int requestCode, Object object) throws Exception {
        //Do nothing
    }

    /**
     * 当请求失败，即返回的error码有问题的情况下要做的事情
     *
     * @param json
     * @param requestCode 接口编码
     */
    protected void onJsonFailure(JSONObject json, int requestCode) {
        //Do nothing
    }

    /**
     * 请求结束后
     *
     * @param requestCode 接口编码
     */
    protected void onRequestEnd(int requestCode) {
        //Do nothing
    }

    /**
     * Called with the current session id when a reply carries errcode 40051. Neither caller here
     * reads the return value.
     */
    public boolean shouldInterceptError(String sessionId) {
        return false;
    }

    protected void onHandlerMessage(Message msg) {
        //Do nothing
    }

    /**
     * 处理接口返回的错误提示
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what 1000 carries a server error code in arg1 and its text in obj, and any other
            // what goes to onHandlerMessage. Codes 40052 and 40006 show a confirm dialog that
            // opens PassWordLoginActivity and calls App.finishAll. Any other code shows its text
            // in a dialog, unless the text contains "服务器", in which case it is only logged as a
            // warning.
            if (msg.what != 1000) {
                onHandlerMessage(msg);
            } else if (msg.arg1 == 40052) {
                showConfirmDialog(String.valueOf(msg.obj), new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View confirmView) {
                        context.startActivity(new Intent(context, PassWordLoginActivity.class));
                        App.finishAll();
                    }
                });
            } else if (msg.arg1 == 40006) {
                showConfirmDialog(msg.obj + ",请重新登录", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View confirmView) {
                        context.startActivity(new Intent(context, PassWordLoginActivity.class));
                        App.finishAll();
                    }
                });
            } else {//错误时
                if (String.valueOf(msg.obj).contains("服务器")) {
                    LogUtils.logWarn(pageName, String.valueOf(msg.obj));
                } else {
                    showMessageDialog(String.valueOf(msg.obj));
                }
            }
        }
    };

    /**
     * 响应回调，根据不同请求编码进行逻辑处理
     */
    class ResultCallback implements ApiCallback, Response.Listener<String> {

        private int requestCode;
        /**
         * Copied from sendRequest's finished flag. When true, loading is dismissed after parsing
         * and cloud failures post a network-error toast.
         */
        private boolean dismissOnFinish;

        /**
         * One instance serves both transports. Volley calls onResponse(String), and the cloud
         * client calls onResponse(ApiRequest, ApiResponse) or onFailure.
         */
        public ResultCallback(int requestCode, boolean dismissProgress) {
            this.requestCode = requestCode;
            this.dismissOnFinish = dismissProgress;
        }

        @Override
        public void onResponse(String response) {

            parseResponse(response);
        }

        public void parseResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                // optInt yields 0 when errcode is absent, so a reply without that field is treated
                // as success.
                int errcode = json.optInt("errcode");
                String errmsg = json.optString("errmsg");

                if (errcode == 0) {
                    handleResponseText(response, requestCode);
                } else if (40051 == errcode) {
                    // For 40051 neither onRequestFailed nor onRequestEnd runs; only the session id
                    // is handed to shouldInterceptError.
                    shouldInterceptError(App.getAccount(context).getSessionid());
                } else {
                    onRequestFailed(requestCode, errcode, errmsg);
                }

            } catch (JSONException e2) {
                // Invalid JSON, in the reply or inside handleResponseText, shows the unknown_json
                // message. Any other exception, including one thrown by onJsonResponse, is only
                // logged.
                e2.printStackTrace();
                showMessage(R.string.unknown_json);
            } catch (Exception e1) {
                LogUtils.logInfo(pageName, e1.getMessage());
            }

            // Runs after success, error and caught exceptions alike, so a throwing hook still
            // closes the dialog.
            if (dismissOnFinish) {
                dismissLoading();
            }
        }

        //阿里云请求失败
        @Override
        public void onFailure(ApiRequest request, final Exception e) {
            // Loading is dismissed whatever dismissOnFinish says. The toast is posted through
            // handler and shown only when dismissOnFinish is true.
            dismissLoading();

            if (dismissOnFinish) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            onRequestEnd(requestCode);
        }

        //阿里云请求成功
        @Override
        public void onResponse(final ApiRequest request, final ApiResponse response) {
            final String body;
            try {
                if (dismissOnFinish) {
                    dismissLoading();
                }

                // The body is extracted only while apiTag equals "ytkapi"; otherwise body is null.
                if (TextUtils.equals(apiTag, "ytkapi")) {
                    body = ApiClient.extractBody(response, request);
                } else {
                    body = null;
                }

                JSONObject json = new JSONObject(body);
                final int errcode = json.optInt("errcode");
                final String errmsg = json.optString("errmsg");
                // The errcode dispatch runs inside handler.post, mirroring parseResponse. The
                // difference is that a failing code also calls onRequestError and
                // handleRawResponse after queuing the what=1000 message, and onRequestEnd is not
                // called.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (errcode == 0) {
                            try {
                                handleResponseText(body, requestCode);
                            } catch (Exception e) {
                               LogUtils.logError(pageName, e.getMessage());
                            }
                        } else if (40051 == errcode) {
                            shouldInterceptError(App.getAccount(context).getSessionid());
                        } else {
                            Message msg = handler.obtainMessage(1000, errmsg);
                            msg.arg1 = errcode;
                            msg.sendToTarget();
                            try {
                                onRequestError(requestCode);
                                handleRawResponse(body, requestCode);
                            } catch (Exception e) {
                               LogUtils.logError(pageName, e.getMessage());
                            }
                        }
                    }
                });
            } catch (final Exception e2) {
               // A failure to extract or parse the body posts the network-error toast when
               // dismissOnFinish is true. It then passes the raw request and response to
               // onCloudResponse.
               LogUtils.logError(pageName, e2.getMessage());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismissOnFinish) {
                            ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                        onCloudResponse(request, response, requestCode);
                    }
                });
            }
            // dismissLoading acts only while the dialog is showing, so repeating it after the
            // earlier call has no further effect.
            if (dismissOnFinish) {
                dismissLoading();
            }

        }
    }

    /**
     * 请求有反馈，但是请求失败的情况下所调用的方法
     *
     * @param requestCode 接口编码
     * @param errcode
     * @param errmsg      错误信息提示
     */
    protected void onRequestFailed(int requestCode, int errcode, String errmsg) {
        // Queues a what=1000 message with errmsg and errcode for handler to display, then calls
        // onRequestEnd without waiting for the message.
        Message msg = handler.obtainMessage(1000, errmsg);
        msg.arg1 = errcode;
        msg.sendToTarget();
        onRequestEnd(requestCode);
    }

    /**
     * 处理返回值进行逻辑处理
     *
     * @param body
     * @param requestCode
     * @throws Exception
     */
    protected void handleResponseText(String body, int requestCode) throws Exception {
        handleResponseText(body, requestCode, null);

    }

    protected void handleResponseText(String body, int requestCode, Object object) throws Exception {
        // 解码返回的数据
        body = URLDecoder.decode(body, "utf-8");
        //打印返回的json值
        LogUtils.logDebug(null, "response URLDecoder.decode:" + body);
        if (object == null) {
            onJsonResponse(new JSONObject(body), requestCode);
        } else {
            onJsonResponse(new JSONObject(body), requestCode, object);
        }
    }

    /**
     * 错误码不为0时处理返回的数据
     *
     * @param body
     * @throws Exception
     */
    protected void handleRawResponse(String body, int requestCode) throws Exception {
        // A body that fails URL decoding is still parsed as it stands. Only a body that is not
        // valid JSON makes this method throw.
        dismissLoading();
        try {
            body = URLDecoder.decode(body, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        onJsonFailure(new JSONObject(body), requestCode);
    }

}
