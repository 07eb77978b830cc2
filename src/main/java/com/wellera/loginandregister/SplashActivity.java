/*
 * Runs the launch screen: it may fetch client settings, reads cached login and category state, may
 * request a splash ad, and then chooses between auto-login, the login page, the exam picker, the
 * main page or an offline prompt. Control moves through chained network callbacks and messages to
 * a handler. Client info, or its 3-second timeout, leads to loadLocalState. The ad request then
 * leads to startOrOfferOffline, where a one-second background wait posts message 0 to
 * tryAutoLogin. A login or session refresh continues to fetchInterestCourses. Shared state lives
 * in the preferences editor, static App fields and guard flags that let the client-info step and
 * openPage act at most once.
 */
package com.wellera.loginandregister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.bean.ADMData;
import com.wellera.bean.Account;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.HomeSelectCourse.CourseListBean;
import com.wellera.bean.JumpParam;
import com.wellera.model.Md5Utils;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.CacheCleaner;
import com.wellera.utils.CryptoUtils;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import com.wellera.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Default preferences plus one editor shared by every step; writes use apply() except the
     * autologin flag before a password login, which uses commit() so it is written before the
     * request starts.
     */
    private PrefsHelper prefs;
    private PrefsHelper.PrefsEditor editor;
    /**
     * Raw JSON cached from earlier sessions under app_account and App_category; null when nothing
     * was stored, and parsed again each time a step needs it.
     */
    private String appAccount;
    private String appCategory;
    private HomeSelectCourse homeSelectCourse;
    /**
     * Splash ad data from getAdList; stays null if that request failed, returned a non-zero
     * errcode or was never made, and is passed as is to AdvertisementOneActivity.
     */
    private ADMData adData;
    /**
     * Copy of isTryLogin; when true its only effect here is setting App.hasUpdate.
     */
    boolean tryLogin;
    /**
     * Snapshot of login_state taken in loadLocalState; both offline dialogs use it to choose
     * MainActivity over ChooseLoginModeActivity.
     */
    private boolean loggedIn;
    /**
     * Filled by a successful password login and completed by applyUserInfo; the session-refresh
     * branches use local Account variables and leave this field as created.
     */
    private Account account = new Account();
    /**
     * Set by whichever arrives first of the client-info response, its error or the 1001 timeout,
     * so loadLocalState runs once from that step and later arrivals return early.
     */
    private boolean clientInfoDone = false;
    /**
     * Built without a looper argument, so it runs messages on the thread that constructed the
     * activity, even when they are sent from background threads. Codes: 0 auto-login, 1 open main,
     * 2 open login, 3 load interest courses, 1001 client-info timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    tryAutoLogin();
                    break;

                case 1:
                    openPage("main", null);
                    break;

                case 2:
                    openPage("login", null);
                    break;

                case 3:

                    fetchInterestCourses();
                    break;
                // 获取ip信息超时
                case 1001:
                    // The timeout fires 3000 ms after the request; if the response already set the
                    // flag nothing happens, otherwise the step is treated as failed and defaults
                    // are used.
                    if (!clientInfoDone) {
                        clientInfoDone = true;
                        hideLoading();
                        App.wifiOnly = false;
                        App.isLoggingOut = false;
                        loadLocalState();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Lets openPage start AdvertisementOneActivity only once, even if more than one callback or
     * handler message reaches it.
     */
    private boolean adShown = false;

    /**
     * Chooses the first step: either local state directly, or SDK setup followed by the
     * client-info request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusHolder.getInstance().setStatus(1);
        super.onCreate(savedInstanceState);

        prefs = new PrefsHelper(context, null, MODE_PRIVATE);
        editor = prefs.edit();

        // isFirstOpen defaults to true when never stored, so a first launch skips SDK
        // initialisation and the client-info request; nothing in this class writes that key.
        if (prefs.getBoolean("isFirstOpen", true)) {
            loadLocalState();
        } else {
            App.getInstance().initSdks();
            fetchClientInfo();
        }
    }

    /**
     * Gathers pending jumps and cached state, then starts the ad request or goes straight to the
     * online check.
     */
    private void loadLocalState() {


        // A VIEW intent carries a deep link whose query is saved as the pending jump before any
        // routing happens.
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                handleDeepLink(uri);
            }
        }
        // A push that PushNextActivity hands on is kept the same way, as the pending jump.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("transmissionContent"))) {
            AppSettings.getInstance().saveLaunchFlag(context, true);
            AppSettings.getInstance().saveJumpParam(context, new JumpParam().setGtPush(getIntent().getStringExtra("transmissionContent")));
        }

        loggedIn = prefs.getBoolean("login_state", false);
        // These two flags are written on every launch, whatever the login state.
        editor.putBoolean("float_btn_chapter_close", true);
        editor.apply();
        appAccount = prefs.getString("app_account", null);
        appCategory = prefs.getString("App_category", null);
        tryLogin = prefs.getBoolean("isTryLogin", false);
        editor.putBoolean("isOpenApp", true);
        editor.apply();

        if (tryLogin) {
            App.hasUpdate = true;
        }

        // 解析缓存的分类JSON
        Gson gson = new Gson();
        // Gson returns null for a null string, so when no category was ever cached, this skips the
        // ad request and goes straight to startOrOfferOffline.
        homeSelectCourse = gson.fromJson(appCategory, HomeSelectCourse.class);

        // With a cached category the ad request comes first and both its callbacks continue to
        // startOrOfferOffline; without one no ad is requested and adData stays null.
        if (homeSelectCourse != null) {
            // 请求开屏广告数据
            fetchAdList(homeSelectCourse.getCategoryId() + "", "1");
        } else {
            startOrOfferOffline();
        }
    }

    // 获取请求ip信息
    private void fetchClientInfo() {
        // Shows loading, posts the 1001 fallback and sends the channel; the HTTP callbacks race
        // that fallback through clientInfoDone.
        Map<String, String> params = new HashMap<>();
        params.put("market", App.channel);
        showLoadingDefault(false);
        handler.sendEmptyMessageDelayed(1001, 3000);
        HttpUtils.request(context, "SplashActivity", App.baseUrl + "/userInfo/getClientInfo", "获取请求ip信息", params, response -> {
            // A response arriving after the timeout or an error has already handled this step is
            // dropped here.
            if (clientInfoDone) {
                return;
            }
            clientInfoDone = true;
            hideLoading();
            try {
                JSONObject root = new JSONObject(response);
                // Missing keys leave the matching App fields untouched, except the two boolean
                // flags, which fall back to false.
                if (root.has("clientip")) {
                    App.nickname = root.optString("clientip");
                }
                if (root.has("isuploadlog")) {
                    App.wifiOnly = root.optBoolean("isuploadlog");
                } else {
                    App.wifiOnly = false;
                }
                if (root.has("uploadlog_timespan_second")) {
                    App.getInstance().logIntervalSeconds = root.optInt("uploadlog_timespan_second");
                }
                if (root.has("useapigateway")) {
                    App.isLoggingOut = root.optBoolean("useapigateway");
                } else {
                    App.isLoggingOut = false;
                }
                App.isLoggingOut = false;
                if (root.has("uploadlogurl")) {
                    App.avatarUrl = root.optString("uploadlogurl");
                }
                loadLocalState();
            } catch (JSONException e) {
                e.printStackTrace();
                App.wifiOnly = false;
                App.isLoggingOut = false;
                loadLocalState();
            }
        }, error -> handleClientInfoError(error));


    }

    /**
     * Network-failure path; it shares the once-only guard with the response and the timeout, so
     * loadLocalState is not run twice from this step.
     */
    private void handleClientInfoError(VolleyError error) {
        if (clientInfoDone) {
            return;
        }
        clientInfoDone = true;
        hideLoading();
        App.wifiOnly = false;
        App.isLoggingOut = false;
        loadLocalState();
    }

    /**
     * 有网络时进入自动登录，无网络时询问是否进入离线模式
     */
    private void startOrOfferOffline() {
        // With a network, auto-login starts after a one-second wait; without one, the user is
        // asked whether to enter offline mode.
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            startDelayedCheck();
        } else {
            showTwoButtonDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (which, view) -> {
                // loggedIn reflects login_state at launch; a logged-in user is restored from the
                // cached account and category and sent to MainActivity with offlineTag set.
                if (loggedIn) {
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    mainIntent.putExtra("offlineTag", true);
                    Gson account_gson = new Gson();
                    Account account = account_gson.fromJson(appAccount, Account.class);

                    Gson category_gson = new Gson();
                    homeSelectCourse = category_gson.fromJson(appCategory, HomeSelectCourse.class);

                    App.saveAccount(context, account);

                    if (homeSelectCourse != null) {
                        // homeCourses is assigned first; get(0) then throws on a null or empty
                        // course list, and the empty catch leaves currentCourse as it was.
                        try {
                            App.getInstance().homeCourses = homeSelectCourse;
                            App.getInstance().currentCourse = homeSelectCourse.getCourseList().get(0);
                        } catch (Exception e) {
                        }
                    }

                    startActivity(mainIntent);
                    finish();
                } else {
                    Intent mainIntent = new Intent(SplashActivity.this, ChooseLoginModeActivity.class);
                    startActivity(mainIntent);
                    finish();
                }

            }, getString(R.string.app_cancel), (which, view) -> {

                // Cancel finishes every activity App tracks and clears caches instead of
                // navigating anywhere.
                App.finishAll();
                CacheCleaner.clean();
            });
        }
    }

    private void startDelayedCheck() {
        // The pause runs on a plain thread so the UI thread is not blocked; message 0 brings
        // tryAutoLogin back to the handler's thread.
        new Thread(() -> waitThenAutoLogin()).start();
    }

    private void waitThenAutoLogin() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Branches are tested in order, so stored user and password with no session id lead to a
     * password login even when weixinlogin is set. Examples: login_state true, account_user and
     * account_pwd set, sessionid null gives a password login; login_state true, sessionid and
     * app_account present gives a session refresh; login_state false gives the login page.
     */
    protected void tryAutoLogin() {

        boolean login_state = prefs.getBoolean("login_state", false);
        boolean weixinlogin = prefs.getBoolean("weixinlogin", false);
        String account_user = prefs.getString("account_user", null);
        String account_pwd = prefs.getString("account_pwd", null);
        String sessionid = prefs.getString("sessionid", null);

        if (login_state && account_user != null && account_pwd != null && sessionid == null) {
            try {

                editor.putString("autologin", "1");
                editor.commit();
                // The stored password is encrypted here and then hashed with MD5 in
                // loginWithPassword before it is sent.
                loginWithPassword(account_user, CryptoUtils.encrypt(account_pwd, "YOUR_PASSWORD_KEY"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (login_state && weixinlogin) {
            // Without a session id there is nothing to refresh, so this case falls back to the
            // login page.
            if (sessionid != null) {
                Gson gson = new Gson();
                Account account = gson.fromJson(appAccount, Account.class);
                App.saveAccount(context, account);
                editor.putString("autologin", "1");
                editor.putBoolean("login_state", true);
                editor.apply();
                refreshSession(sessionid);
            } else {
                new Thread(() -> goToLogin()).start();
            }
        } else if (login_state && sessionid != null && appAccount != null) {

            Gson gson = new Gson();
            Account account = gson.fromJson(appAccount, Account.class);
            App.saveAccount(context, account);
            editor.putString("autologin", "1");
            editor.putBoolean("login_state", true);
            editor.apply();
            refreshSession(sessionid);
        } else {
            // Every remaining state, including login_state false, ends on the login page.
            new Thread(() -> goToLoginAsync()).start();
        }
    }

    /**
     * Posts message 2, so openPage("login") runs on the handler's thread whichever thread calls
     * this.
     */
    private void goToLogin() {

        handler.sendEmptyMessage(2);
    }

    private void goToLoginAsync() {
        handler.sendEmptyMessage(2);
    }

    private void loginWithPassword(String user, String pwd) {

        // BaseParamsBuilder values are added last, so on a key clash they replace the login fields
        // set above.
        Map<String, String> params = new HashMap<>(16);
        params.put("market", App.channel);
        params.put("user", user);
        params.put("pwd", Md5Utils.md5(pwd));
        params.put("type", "1");
        params.put("from", "androidapp");
        params.putAll(BaseParamsBuilder.build(this));
        showLoadingDefault(false);

        String url = App.baseUrl + "/userInfo/applogin";
        HttpUtils.request(context, "SplashActivity", url, "【登录_注册】app密码登录", params, json -> onLoginResponse(json), e -> onLoginError(e));

    }

    /**
     * Hides loading and shows a toast; no further navigation is started from here.
     */
    private void onLoginError(VolleyError e) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showNetworkErrorToastHere();
            }
        });
    }

    /**
     * Success saves the account, marks the session and continues to interest courses; any non-zero
     * errcode shows the server message and opens the login page.
     */
    private void onLoginResponse(String json) {

        hideLoading();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt throws when errcode is missing, which falls into the catch and also opens the
            // login page.
            String errcode = (jsonObject.getInt("errcode") + "");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode.equals("0")) {
                Gson gson = new Gson();
                // The whole response is mapped onto Account, so its sessionid is what gets stored
                // for the next launch.
                account = gson.fromJson(jsonObject.toString(), Account.class);
                App.saveAccount(context, account);
                editor.putBoolean("login_state", true);
                // fetchUserInfo is asynchronous and reads the account field set above;
                // fetchInterestCourses starts without waiting for it.
                fetchUserInfo();
                editor.putString("autologin", "1");
                editor.putString("sessionid", account.getSessionid());
                editor.apply();

                fetchInterestCourses();
            } else {
                ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 获取个人资料
     */
    public void fetchUserInfo() {
        // A per-user preference file, user_ plus uid, holds the default course as JSON; when it is
        // empty no courseId is sent.
        String defalt_course = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE).getString("default_course", "");
        String courseId;
        courseId = "";
        if (!TextUtils.isEmpty(defalt_course)) {
            CourseListBean beanDefault = new Gson().fromJson(defalt_course, CourseListBean.class);
            courseId = beanDefault.getId();
        }

        Map<String, String> params = new HashMap<>(16);
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("market", App.channel);
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseId", courseId);
        }
        params.put("appId", BaseActivity.wxAppId);

        String userInfoUrl = App.baseUrl + "/userInfo/findUserInfo";
        HttpUtils.request(context, "SplashActivity", userInfoUrl, "【个人资料】获取个人资料", params, json -> applyUserInfo(json), e -> onUserInfoError(e));

    }

    private void onUserInfoError(VolleyError e) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showNetworkErrorToastHere();
            }
        });

    }

    /**
     * Runs on the UI thread and, on errcode 0, merges the profile fields into the account field
     * before saving it through App.
     */
    private void applyUserInfo(String json) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int errCode = jsonObject.optInt("errcode");
                    if (errCode == 0) {
                        JSONObject userInfoObj = jsonObject.optJSONObject("userInfo");
                        String nickName = userInfoObj.optString("nickName");
                        String sex = userInfoObj.optString("sex");
                        String icon = userInfoObj.optString("icon");
                        String level = userInfoObj.optString("level", "");
                        String validay = userInfoObj.optString("validay", "");
                        String address = userInfoObj.optString("address", "");
                        String newAddress = userInfoObj.optString("newAddress", "");
                        // An empty nickname falls back to a fixed prefix plus at most the last six
                        // characters of the uid: uid 12345678 gives the prefix plus 345678, while
                        // uid 1234 gives the prefix plus 1234.
                        if (TextUtils.isEmpty(nickName)) {
                            if (App.getAccount(context).getUid().length() > 6) {
                                nickName = "考友" + App.getAccount(context).getUid().substring(App.getAccount(context).getUid().length() - 6);
                            } else {
                                nickName = "考友" + App.getAccount(context).getUid();
                            }
                        }
                        account.setNickname(nickName);
                        account.setSex(sex);
                        account.setIcon(icon);
                        account.setLevel(level);
                        account.setValiday(validay);
                        account.setAddress(address);
                        account.setNewAddress(newAddress);
                        String cardType = userInfoObj.optString("cardType", "");
                        account.setCardType(cardType);
                        App.saveAccount(context, account);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Success continues to interest courses, a non-zero errcode opens the login page, and a
     * network error offers offline mode.
     */
    public void refreshSession(String session_id) {
        Map<String, String> params = new HashMap<>(16);
        params.put("sessionid", session_id);
        params.put("from", "androidapp");
        String url = App.baseUrl + "/userInfo/refreshSession";
        HttpUtils.request(context, "SplashActivity", url, "【登录_注册】刷新会话有效期", params, json -> onRefreshResponse(json), e -> onRefreshError(e));


    }

    private void onRefreshError(VolleyError e) {
        showOfflineDialog();
    }

    private void onRefreshResponse(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            int errCode = jsonObject.optInt("errcode");
            if (errCode == 0) {
                LogUtils.log("启动页", "刷新会话有效期成功");
                fetchInterestCourses();
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread. It gives the same choices as
     * the dialog in startOrOfferOffline, but without offlineTag and with an explicit check before
     * get(0).
     */
    private void showOfflineDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTwoButtonDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (which, view) -> {

                    if (loggedIn) {
                        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                        Gson account_gson = new Gson();
                        Account account = account_gson.fromJson(appAccount, Account.class);

                        Gson category_gson = new Gson();
                        homeSelectCourse = category_gson.fromJson(appCategory, HomeSelectCourse.class);

                        App.saveAccount(context, account);

                        if (homeSelectCourse != null) {
                            App.getInstance().homeCourses = homeSelectCourse;
                        }

                        // Here a null or empty course list is guarded before get(0).
                        if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null && !homeSelectCourse.getCourseList().isEmpty())
                            App.getInstance().currentCourse = homeSelectCourse.getCourseList().get(0);

                        startActivity(mainIntent);
                        finish();
                    } else {

                        Intent mainIntent = new Intent(SplashActivity.this, ChooseLoginModeActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }

                }, getString(R.string.app_cancel), (which, view) -> {

                    App.finishAll();
                    CacheCleaner.clean();
                });
            }
        });
    }

    /**
     * Reads the session from App's saved account, which both the password-login and
     * session-refresh paths saved before calling this.
     */
    private void fetchInterestCourses() {

        Map<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channel);
        showLoadingDefault(false);

        String url = App.baseUrl + "/exam/findUserInterestCourse";
        HttpUtils.request(context, "SplashActivity", url, "【首页】第四步_获取首页顶部选择的考试及科目", params, json -> onInterestCoursesResponse(json), e -> onInterestCoursesError(e));

    }

    /**
     * Shows the network toast and then offers offline mode, where the cached account and category
     * can still be used.
     */
    private void onInterestCoursesError(VolleyError e) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showNetworkErrorToastHere();
                showOfflineDialog();
            }
        });

    }

    private void onInterestCoursesResponse(String json) {

        hideLoading();

        try {
            JSONObject jsonObject = new JSONObject(json);
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {

                // Only the entry whose id equals App's current course id and that has an isMember
                // key changes the flags. For example, with current course id 42, an entry with id
                // 42 and isMember 1 sets adsEnabled true and wxAppId to 42, while isMember 0 sets
                // false and an empty string. With no current course nothing changes.
                JSONArray jsonArray = jsonObject.optJSONArray("courseList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String courseId = obj.optString("id");
                        if (App.getInstance().currentCourse != null && !TextUtils.isEmpty(App.getInstance().currentCourse.getId())
                                && courseId.equals(App.getInstance().currentCourse.getId())) {
                            if (obj.has("isMember")) {
                                if (obj.optString("isMember").equals("1")) {
                                    App.adsEnabled = true;
                                    App.wxAppId = courseId;
                                } else {
                                    App.adsEnabled = false;
                                    App.wxAppId = "";
                                }
                            }
                        }
                    }
                }

                Gson gson = new Gson();
                // The whole response is parsed as the category. When interestExam is present, its
                // title, study type, category id and short title overwrite the parsed ones, and
                // its non-empty course list replaces the parsed list.
                HomeSelectCourse category = gson.fromJson(jsonObject.toString(), HomeSelectCourse.class);
                JSONObject interestExamJsonObject = jsonObject.optJSONObject("interestExam");
                if (interestExamJsonObject != null) {
                    if (category != null) {
                        category.setExamTitle(interestExamJsonObject.optString("examTitle"));
                        category.setCategoryStudyType(interestExamJsonObject.optInt("categoryStudyType"));
                        category.setCategoryId(interestExamJsonObject.optInt("categoryId"));
                        category.setShortTitle(interestExamJsonObject.optString("shortTitle"));
                        JSONArray interestExamCourseList = interestExamJsonObject.optJSONArray("courseList");
                        if (interestExamCourseList != null && interestExamCourseList.length() > 0) {
                            List<CourseListBean> courseListBeans = new ArrayList<>();
                            for (int i = 0; i < interestExamCourseList.length(); i++) {
                                CourseListBean bean = new Gson().fromJson(interestExamCourseList.optString(i), CourseListBean.class);
                                courseListBeans.add(bean);
                            }
                            category.setCourseList(courseListBeans);
                        }
                    }
                }
                // Saved under App_category, which loadLocalState parses on the next launch to
                // request the splash ad.
                editor.putString("App_category", new Gson().toJson(category));
                editor.apply();
                // An empty course list routes to selectExamin; otherwise the main page receives
                // the category.
                if (EmptyCheckUtils.isEmpty(category.getCourseList())) {
                    openPage("selectExamin", null);
                } else {
                    openPage("main", category);
                }

                App.finishActivitiesOf(SplashActivity.class);
            } else {

                handler.sendEmptyMessage(2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 1824 carries a chosen HomeSelectCourse, which is cached under App_category before
     * the main page opens; other codes go to BaseActivity.
     */
    @Override
    protected void handleOtherMessage(Message msg) {

        switch (msg.what) {
            // 选择了考试分类
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse category = (HomeSelectCourse) msg.obj;

                    editor.putString("App_category", new Gson().toJson(category));
                    editor.apply();

                    openPage("main", category);
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * Builds the openBanner request. The category id comes from App's homeCourses, the course id
     * from the per-user default course (empty if none), and frequent is sent as version.
     */
    private void fetchAdList(String catId, String frequent) {
        Map<String, String> params = new HashMap<>(16);
        PrefsHelper prefsHelper = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
        String defaultCourseJson = prefsHelper.getString("default_course", "");
        String courseId;
        if (!TextUtils.isEmpty(defaultCourseJson)) {
            CourseListBean defaultBean = new Gson().fromJson(defaultCourseJson, CourseListBean.class);
            courseId = defaultBean.getId();
        } else {
            courseId = "";
        }
        params.put("type", "openBanner");
        params.put("market", App.channel);
        params.put("categoryid", App.getInstance().homeCourses.getCategoryId() + "");
        params.put("courseid", courseId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("version", frequent);
        showLoadingDefault(false);
        String url = App.baseUrl + "/userInfo/getAdList";
        HttpUtils.request(context, "SplashActivity", url, "【首页】获取广告列表", params, json -> onAdListResponse(json), e -> onAdListError(e));

    }

    /**
     * A failed ad request does not block launch; routing continues without ad data.
     */
    private void onAdListError(VolleyError e) {
        hideLoading();
        startOrOfferOffline();
    }

    private void onAdListResponse(String json) {

        hideLoading();

        try {
            JSONObject jsonObject = new JSONObject(json);
            int errcode = jsonObject.optInt("errcode");// 用于接收错误标志位的数字
            if (errcode == 0) {
                Gson gson = new Gson();
                // adData is set only on errcode 0; every outcome, including a parse error,
                // continues to startOrOfferOffline.
                adData = gson.fromJson(json, ADMData.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 完成方法链，进入下一个页面
        startOrOfferOffline();
    }

    /**
     * Passes the destination name, the optional category and the possibly null ad data to
     * AdvertisementOneActivity, then finishes this screen.
     */
    private void openPage(String act, HomeSelectCourse category) {
        if (adShown) {
            return;
        }
        adShown = true;

        Intent intent = new Intent(context, AdvertisementOneActivity.class);
        intent.putExtra("act", act);
        if (category != null) {
            intent.putExtra("homeSelectCourse", category);
        }
        intent.putExtra("banner", adData);
        startActivity(intent);
        finish();
    }

    /**
     * Missing query parameters become null fields in the JumpParam. The page id is fixed, showAds
     * is switched off, and the launch flag and jump are saved.
     */
    private void handleDeepLink(Uri uri) {

        JumpParam jumpParam = new JumpParam();
        jumpParam.setCourseId(uri.getQueryParameter("courseId"));
        jumpParam.setCategoryId(uri.getQueryParameter("categoryId"));
        jumpParam.setChannelNumber(uri.getQueryParameter("channelNumber"));
        jumpParam.setPageId("14");

        App.showAds = false;

        AppSettings.getInstance().saveLaunchFlag(context, true);
        AppSettings.getInstance().saveJumpParam(context, jumpParam);
    }
}
