/*
 * Acts as the process-wide application object: static fields hold settings, the cached account,
 * the device id and the shared Volley queue and image loader. attachBaseContext resolves the
 * device id. onCreate reads the channel, sets baseUrl, prefs, the queue and the image loader, and
 * publishes instance. initSdks is called separately afterwards and starts the third-party SDKs
 * using prefs and baseUrl. Activities enter activityStack only through addActivity and
 * removeActivity, and the finish and lookup helpers match them by class name. Session refresh and
 * log upload each run on their own single-thread scheduler, which the stop methods and exit shut
 * down.
 */
package com.wellera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.LruCache;

import base.BaseApplication;
import api.ApiClient;
import cn.udesk.UdeskSDKManager;

import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.baijiayun.BJYPlayerSDK;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.TencentUpgradeActivity;
import com.wellera.bean.ADMData;
import com.wellera.bean.Account;
import com.wellera.bean.BuyedCategory;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.TestPaperNew;
import com.wellera.utils.DeviceIdFetcher;
import com.wellera.utils.ActivityTracker;
import com.wellera.utils.AppInitializer;
import com.wellera.utils.BaseParamsBuilder;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.EventLogBuilder;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkMonitor;
import com.wellera.utils.PrefsHelper;
import com.gensee.vod.VodSite;
import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.google.gson.Gson;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

@SuppressLint("NewApi")
public class App extends BaseApplication
		implements Application.ActivityLifecycleCallbacks {

	/**
	 * Before returning the singleton, fills homeCourses from the JSON stored under "App_category"
	 * when EmptyCheckUtils counts it as empty, and makes the first course in that list
	 * currentCourse. A stored course list that is null or empty leaves currentCourse unchanged.
	 * instance and prefs are assigned in onCreate, so this must not run before onCreate.
	 */
	public static App getInstance() {// 静态
		if (EmptyCheckUtils.isEmpty(App.instance.homeCourses)) {
			String category = App.prefs.getString("App_category", null);

			if (!EmptyCheckUtils.isEmpty(category)) {
				App.instance.homeCourses = new Gson().fromJson(category, HomeSelectCourse.class);
				if (App.instance.homeCourses != null && App.instance.homeCourses.getCourseList()!=null&&App.instance.homeCourses.getCourseList().size() > 0) {
					App.instance.currentCourse = App.instance.homeCourses.getCourseList().get(0);
				}
			}
		}
		return App.instance;
	}

	/**
	 * Finishes every tracked activity in insertion order and skips null entries; it does not clear
	 * activityStack itself.
	 */
	public static void finishAll() {
		for (Activity item : App.activityStack)
			if (item != null)
				item.finish();
	}

	/**
	 * Finishes each tracked activity whose class name differs from that of cls. Matching is by
	 * exact class name, so instances of subclasses of cls are finished too.
	 */
	public static void finishActivitiesExcept(Class<? extends Activity> cls) {
		for (Activity item : App.activityStack) {
			if (!item.getClass().getName().equals(cls.getName())) {
				item.finish();
			}
		}
	}

	/**
	 * Finishes every tracked activity whose class name equals that of cls; instances of subclasses
	 * have other names and stay open.
	 */
	public static void finishActivitiesOf(Class<? extends Activity> cls) {
		for (Activity item : App.activityStack) {
			if (cls.getName().equals(item.getClass().getName())) {
				item.finish();
			}
		}
	}

	/**
	 * True when any tracked activity, at any depth of the list, has exactly the class name of cls.
	 */
	public static boolean isActivityOpen(Class<? extends Activity> cls) {
		for (Activity item : App.activityStack) {
			if (cls.getName().equals(item.getClass().getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * LruCache keeps the default entry size of 1, so it holds up to 100 bitmaps whatever their
	 * byte size and evicts the least recently used one.
	 */
	public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(100);
	/**
	 * Default channel; onCreate replaces it with the BANGKAO_CHANNEL meta-data value, or with
	 * "ytk" when that key is missing.
	 */
	public static String channel = "a-yyb-ytku";
	public static String downloadUrl;
	public static RequestQueue requestQueue;
	public static ImageLoader imageLoader;
	private static App instance;
	public static int lastIndex = -1;
	public static boolean adsEnabled = false;
	public static String wxAppId = "";
	public static boolean isFirstRun = true;
	public static boolean pushEnabled = true;
	/**
	 * Events waiting for upload; the log job sends them only when this is non-null and non-empty.
	 */
	public static JSONArray pendingLogs;
	/**
	 * Assigned in onCreate. refreshSession builds its URL from it at call time, while initBjy
	 * copies the value current when it runs, so both need onCreate to have run.
	 */
	public static String baseUrl;
	/** WeChat's web API (oauth2 access_token, userinfo); a setting like baseUrl. */
	public static String wxApiUrl;
	/** The learning-analysis host, a setting: unset, the analysis uses the code's own stats host. */
	public static String statsUrl;
	public static int logBatchSize;
	public static boolean logUploadEnabled;
	public static boolean isLoggingOut = false;
	public static boolean wifiOnly = false;
	public static String nickname = "";
	public static String avatarUrl = "";
	public static boolean hasUpdate = false;
	public static boolean isUpgrading = false;
	public static boolean autoLogin = true;
	public static boolean isInitialized = false;
	public static boolean showAds = true;
	public static int tabIndex = 0;
	public static int lastTabIndex = -1;
	public static int selectedTab = -1;
	/**
	 * Created in onCreate with MODE_PRIVATE; getInstance and initBugly read it, so they depend on
	 * onCreate having run.
	 */
	public static PrefsHelper prefs;
	public static String selectedCourseTitle = "";
	public static int sdkVersion = 1;
	public static boolean bootComplete = true;
	public static HashMap<String, Boolean> flagMap = new HashMap();
	public static BuyedCategory.ListBean buyedCategory;
	public static HomeSelectCourse.CourseListBean selectedCourse;
	public static String ossEndpoint;
	public static String ossBucket;
	public static String ossRegion;
	// Deep-link parameters of a live entry (Type, CourseId, Title), see BaseActivity.handleDeepLink.
	public static String credentialUrl;
	public static String channelUrl;
	public static String credentialMPHUrl;
	public static boolean offlineMode = false;
	public static boolean isVisitor = false;
	public static boolean resetAdPages = false;
	public static boolean adChanged = false;
	public static boolean finishOnResume = false;
	public boolean gioEnabled = false;
	public static int launchStep = 0;
	/**
	 * Seconds used as both the first delay and the period of log upload; startLogUpload multiplies
	 * it by 1000, so the default 30 gives 30,000 ms. It must stay positive, because
	 * scheduleAtFixedRate rejects a zero or negative period.
	 */
	public int logIntervalSeconds = 30;
	/**
	 * Adapter that lets Volley's ImageLoader read and store bitmaps in the static bitmapCache, so
	 * images loaded through imageLoader share that one cache.
	 */
	public ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
		@Override
		public void putBitmap(String key, Bitmap bitmap) {
			App.bitmapCache.put(key, bitmap);
		}

		@Override
		public Bitmap getBitmap(String key) {
			return App.bitmapCache.get(key);
		}
	};
	public boolean isRunning = false;
	/**
	 * Method reference to handleCrash in the UncaughtExceptionHandler shape, so it can be
	 * installed as a thread's crash handler.
	 */
	public Thread.UncaughtExceptionHandler crashHandler = App::handleCrash;
	public HomeSelectCourse.CourseListBean currentCourse;
	public HomeSelectCourse homeCourses;
	public BuyedCategory.ListBean currentBuyedCategory;
	public TestPaperNew currentTestPaper;
	public Activity currentActivity;
	/**
	 * Empty until attachBaseContext or the device-id fetch fills it; throughout this class an id
	 * containing "0000" is treated as unusable.
	 */
	public static String deviceId = "";// 设备ID
	private static Account account;// 账户信息

	/**
	 * Activities in the order addActivity registered them; the last element is the most recently
	 * added one, which isTopActivity relies on.
	 */
	private static List<Activity> activityStack = new ArrayList<Activity>();

	/**
	 * Finishes the other instances of the class of activity and leaves activity itself open;
	 * instances are compared by reference and classes by name.
	 */
	public static void finishSameActivities(Activity activity) {
		for (Activity item : App.activityStack) {
			if (item != activity && activity.getClass().getName().equals(item.getClass().getName())) {
				item.finish();
			}
		}
	}

	/**
	 * True when the most recently created activity still alive is of class cls.
	 */
	public static boolean isTopActivity(Class<? extends Activity> cls) {
		// An empty list returns false before any index is read.
		return !activityStack.isEmpty()
				&& cls.getName().equals(activityStack.get(activityStack.size() - 1).getClass().getName());
	}

	/**
	 * Leaves the app: closes every activity and stops the periodic jobs.
	 */
	public static void exit() {
		// Activities are finished first, then both schedulers are shut down and the network
		// monitor stopped; instance must already have been set by onCreate.
		finishAll();
		instance.stopSessionRefresh();
		instance.stopLogUpload();
		instance.stopNetworkMonitor();
	}

	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Loads the account once per process. When the save time under "app_account_time" lies within
	 * the last three hours, the stored JSON is parsed; otherwise a fresh empty Account is used.
	 * Example: saved 2 h ago gives 7,200,000 < 10,800,000 ms, so the JSON is read, while saved 4 h
	 * ago gives a new Account. A recent time with no stored JSON leaves account null, so null is
	 * returned. Once account is non-null, later calls return it without checking the time again.
	 */
	public static Account getAccount(Context context) {
		if (account == null) {
			PrefsHelper prefs = new PrefsHelper(context, null, 0);
			long lastTime = prefs.getLong("app_account_time", 0);
			long now = System.currentTimeMillis();
			long day = 1000 * 60 * 60 * 3;

			// 3小时过期
			if (now - lastTime < day) {
				String json = prefs.getString("app_account", null);
				if (!TextUtils.isEmpty(json))
					account = new Gson().fromJson(json, Account.class);

			} else {
				account = new Account();
			}
		}
		return account;
	}

	/**
	 * Sets the in-memory account and stores it as JSON together with the current time, which
	 * restarts the three-hour window in getAccount.
	 */
	public static void saveAccount(Context context, Account a) {
		App.account = a;
		PrefsHelper.PrefsEditor edit = new PrefsHelper(context, null, 0).edit();
		edit.putLong("app_account_time", System.currentTimeMillis());
		edit.putString("app_account", new Gson().toJson(a, Account.class));
		edit.commit();
	}

	/**
	 * Stores the in-memory account under "ACCOUNT_INFO" so restoreAccountFromBundle can read it
	 * back; a null bundle is ignored.
	 */
	public static void saveAccountToBundle(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			return;
		savedInstanceState.putSerializable("ACCOUNT_INFO", App.account);
	}

	/**
	 * Replaces the in-memory account with the one saved under "ACCOUNT_INFO"; a bundle without
	 * that key sets it to null.
	 */
	public static void restoreAccountFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			return;
		App.account = (Account) savedInstanceState.getSerializable("ACCOUNT_INFO");
	}

	/**
	 * Returns the cached id, asking BaseParamsBuilder for a new one when the cache is empty or
	 * contains "0000". For example, "" or "ab0000cd" both trigger a lookup, and the result is
	 * cached in memory but not written to prefs.
	 */
	public static String getDeviceId(Context context) {
		if (App.deviceId.isEmpty() || App.deviceId.contains("0000"))
            App.deviceId = BaseParamsBuilder.getDeviceId(context);
		return App.deviceId;
	}

	/**
	 * prefs, the request queue and imageLoader are created before instance is published, so any
	 * code that reaches them through instance finds them ready.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		new AppInitializer().init(this);
		this.registerActivityLifecycleCallbacks(this);

		try {
			ApplicationInfo info = getPackageManager().
					getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			channel = bundle.getString("BANGKAO_CHANNEL", "ytk");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		baseUrl =  "https://api.example";
		wxApiUrl = "https://api.weixin.qq.com";
		prefs = new PrefsHelper(getApplicationContext(), null, Context.MODE_PRIVATE);
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(requestQueue, this.imageCache);
		instance = this;
		// Runs last, and its reflective failures are caught and printed, so they cannot abort
		// startup.
		bypassHiddenApiWarning();
	}

	/**
	 * Starts the third-party SDKs in a fixed sequence and reads prefs in initBugly and baseUrl in
	 * initBjy, so it must run after onCreate. The local channel taken from UMENG_CHANNEL shadows
	 * the static field: Bugly receives the UMENG value, while isHwChannel checks the value
	 * onCreate set from BANGKAO_CHANNEL.
	 */
	public void initSdks() {
		String channel = getUmengChannel(this);
		initBugly(channel);
		initXutils();
		initAliApi();
		initUdesk();
		initIm();
		VodSite.init(getApplicationContext(), null);
		initBjy();
		initWeChat();
		// The push debug logger is attached after PushManager is initialized and sends its
		// messages to LogUtils.error.
		PushManager.getInstance().initialize(getApplicationContext());
		GsManager.getInstance().init(getApplicationContext());
		PushManager.getInstance().setDebugLogger(
				getApplicationContext(), new IUserLoggerInterface() {
			@Override
			public void log(String s) {
				LogUtils.error("个推数据", s);
			}
		});
		GsConfig.setDebugEnable(false);
		// Baidu statistics start only when READ_PHONE_STATE is already granted and the channel is
		// not "a-hw-bkkt"; otherwise this method does not start them.
		if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED
				&& !isHwChannel()) {
			StatService.start(this);
			StatService.autoTrace(this);
		}
	}

	/**
	 * True only for the exact channel "a-hw-bkkt", compared against the static field and not
	 * against the getUmengChannel value.
	 */
	public boolean isHwChannel() {
		return channel != null && channel.equals("a-hw-bkkt");
	}

	/**
	 * Copies the WeChat id, secret and template id from string resources into BaseActivity,
	 * creates the API object only when none exists yet, and registers the app id on every call.
	 */
	public void initWeChat() {
		// 微信AppID
		BaseActivity.wxAppId = getString(R.string.wx_app_id);
		// 微信的密钥
		BaseActivity.wxAppSecret = getString(R.string.wx_secret);
		// 订阅消息模板ID
		BaseActivity.wxTemplateId = getString(R.string.wx_templt_id);

		if (BaseActivity.wxApi == null) {
			BaseActivity.wxApi = WXAPIFactory.createWXAPI(this, BaseActivity.wxAppId);
		}
		// 将该app注册到微信
		BaseActivity.wxApi.registerApp(BaseActivity.wxAppId);
	}

	private void initIm() {
		// The IM setup runs only in the main process; any other process of the app skips it.
		if (SessionWrapper.isMainProcess(this.getApplicationContext())) {
			// 腾讯IM SDKAppID
			TIMSdkConfig timSdkConfig = new TIMSdkConfig(Integer.valueOf("0"));
			TIMManager.getInstance().init(this.getApplicationContext(), timSdkConfig);
		}
	}

	/**
	 * Configures ApiClient with the app key and secret and with TLS built from platform defaults.
	 * A TrustManagerFactory initialized with a null KeyStore uses the system CA store, and its
	 * first trust manager serves as the X509TrustManager. Each checked failure is rethrown as
	 * RuntimeException, which stops startup; because of that, sslContext is never null when
	 * setSslSocketFactory is reached.
	 */
	private void initAliApi() {
		// 阿里的AppKey和AppSecret
		HttpClientBuilderParams builderParams = new HttpClientBuilderParams();
		builderParams.setAppKey(getApplicationContext().getResources().getString(R.string.AliAPIAppKey));
		builderParams.setAppSecret(getApplicationContext().getResources().getString(R.string.AliAPIAppSecret));
		X509TrustManager xtm;
		SSLContext sslContext = null;

		try {
			// 使用系统默认的证书校验
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			xtm = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[]{xtm}, new SecureRandom());
		} catch (NoSuchAlgorithmException noSuchAlgorithmException) {
			throw new RuntimeException(noSuchAlgorithmException);
		} catch (KeyManagementException keyManagementException) {
			throw new RuntimeException(keyManagementException);
		} catch (KeyStoreException keyStoreException) {
			throw new RuntimeException(keyStoreException);
		}

		// Hostname checks use the platform's default verifier.
		HostnameVerifier hnv = HttpsURLConnection.getDefaultHostnameVerifier();
		builderParams.setSslSocketFactory(sslContext.getSocketFactory());
		builderParams.setX509TrustManager(xtm);
		builderParams.setHostnameVerifier(hnv);
		ApiClient.getInstance().init(builderParams);
	}

	private void initUdesk() {

		UdeskSDKManager.getInstance().initApiKey(getApplicationContext(), getResources().getString(R.string.udeskDomain),
                getResources().getString(R.string.udesk_app_key),
                getResources().getString(R.string.udesk_app_id));
	}

	/**
	 * Reads UMENG_CHANNEL from application meta-data. A null context gives null, and when no
	 * meta-data can be read the result is "Unknown". The value is converted by string
	 * concatenation, so a non-string entry such as a number comes back as text.
	 */
	public static String getUmengChannel(Context context) {
		if (context == null) {
			return null;
		} else {
			String channel = null;

			try {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if (ai != null && ai.metaData != null) {
						channel = "" + ai.metaData.get("UMENG_CHANNEL");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(channel)) {
				channel = "Unknown";
			}

			return channel;
		}
	}

	/**
	 * Runs before onCreate, so it reads prefs through a PrefsHelper of its own. A stored id that
	 * is non-empty and free of "0000" is used at once; otherwise requestDeviceId starts a fetch,
	 * and App.deviceId is set when its callback runs.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		PrefsHelper prefs = new PrefsHelper(base, null, Context.MODE_PRIVATE);
		String id = prefs.getString("deviceid", "");
		if (id != null && id.length() > 0 && !id.contains("0000"))
			App.deviceId = id;
		else
			requestDeviceId(base);
	}

	public void requestDeviceId(Context context) {
		DeviceIdFetcher fetcher = new DeviceIdFetcher(id -> {
			saveDeviceId(context, id);
		});
		fetcher.fetch(this);
	}

	/**
	 * An empty fetched id, or one containing "0000", is replaced by the id from BaseParamsBuilder
	 * and not persisted, so the next start fetches again. A valid id is cached and stored under
	 * "deviceid".
	 */
	private static void saveDeviceId(Context base, String deviceId) {
		if (deviceId.isEmpty() || deviceId.contains("0000")) {
			App.deviceId = BaseParamsBuilder.getDeviceId(base);
			return;
		}

		App.deviceId = deviceId;
		PrefsHelper prefs = new PrefsHelper(base, null, Context.MODE_PRIVATE);
		if (App.deviceId.length() <= 0)
			return;

		String id = App.deviceId;
		PrefsHelper.PrefsEditor edit = prefs.edit();
		edit.putString("deviceid", id);
		edit.apply();
	}

	/**
	 * The download manager receives the baseUrl value current at this call, and a later
	 * reassignment of baseUrl does not reach it.
	 */
	private void initBjy() {
		new BJYPlayerSDK.Builder(this)
				.setDevelopMode(true)
				.setCustomDomain(getApplicationContext().getResources().getString(R.string.BJYhost)).setEncrypt(true)
				.build();
		// the stand-in Baijiayun SDK downloads its media from the app's server
		com.baijiayun.download.DownloadManager.serverAddress = baseUrl;
	}

	/**
	 * init tencent bugly sdk
	 */
	private void initBugly(String channels) {
		// The upgrade listener opens TencentUpgradeActivity only when an UpgradeInfo is present
		// and this is not the first open.
		String buglyAppId = getApplicationContext().getResources().getString(R.string.buglyappid);
		String buglyAppKey = getApplicationContext().getResources().getString(R.string.buglyappkey);
		Beta.autoCheckUpgrade = true;
		Beta.initDelay = 8000;
		Beta.appChannel = channels;
		Beta.largeIconId = R.mipmap.applog;
		Beta.smallIconId = R.mipmap.applog;
		Beta.defaultBannerId = R.mipmap.applog;
		Beta.showInterruptedStrategy = true;
		Beta.canShowUpgradeActs.add(MainActivity.class);
		// 自定义弹窗xml
		Beta.upgradeDialogLayoutId = R.layout.null_act;
		Beta.enableHotfix = false;
		// isFirstOpen is read once here, so the listener keeps that value for the whole process
		// even if the preference changes later.
		final boolean isFirstOpen = prefs.getBoolean("isFirstOpen", true);
		Beta.upgradeListener = new UpgradeListener() {
			@Override
			public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {
				if (!isFirstOpen) {
					if (strategy != null) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), TencentUpgradeActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
						// the application context and not from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
		};

		// Bugly.init runs after every Beta setting and the listener are assigned, so all of them
		// are in place when it starts.
		Bugly.init(getApplicationContext(), buglyAppId, false);
	}

	private void initXutils() {
		x.Ext.init(this);
		x.Ext.setDebug(false);
	}

	/**
	 * refresh sesion
	 *
	 * @param sessionid : App.account.getSessionid()
	 */
	public void refreshSession(String sessionid) {
		LogUtils.info("App", "刷新会话有效期");
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", sessionid);
		params.put("from", "androidapp");
		// Posts the session id with from=androidapp to baseUrl + "/userInfo/refreshSession"; the
		// outcome is only logged and changes no state here.
		HttpUtils.request(this, this.getClass().getSimpleName(), App.baseUrl + "/userInfo/refreshSession", "【登录_注册】刷新会话有效期", params,
				(response) -> parseRefreshResult(response), (error) -> logRefreshError(error));
	}

	private static void parseRefreshResult(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			// optInt returns 0 when errcode is absent, so a response without errcode counts as
			// success. Malformed JSON is printed and otherwise ignored.
			int errcode = jsonObject.optInt("errcode");
			if (errcode == 0) {
				LogUtils.info("App", "刷新会话有效期成功");
			} else {
				String errmsg = jsonObject.optString("errmsg");
				LogUtils.info("App", "刷新会话有效期失败，错误信息：" + errmsg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void logRefreshError(VolleyError error) {
		String msg = error.getMessage();
		LogUtils.debug("App", msg);
	}

	public void startSessionRefresh() {
		// The period is 10,700,000 ms, about 2 h 58 min, just under the 10,800,000 ms account
		// window in getAccount. Each call first stops any earlier task and its executor, then
		// creates a new executor.
		stopSessionRefresh();
		this.sessionRefreshExecutor = new ScheduledThreadPoolExecutor(1);
		this.sessionRefreshTask = this.sessionRefreshExecutor.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// account is read on each tick instead of being captured, so a later saveAccount
				// is picked up; when there is no account, the tick does nothing.
				Account current = App.account;
				if (current == null)
					return;
				App.this.refreshSession(current.getSessionid());
			}
		}, 10700000L, 10700000L, TimeUnit.MILLISECONDS);
	}

	/**
	 * cancel(true) interrupts a run in progress and shutdownNow stops the executor. Both fields
	 * are then cleared, so a later start creates fresh ones and a repeated stop does nothing.
	 */
	public void stopSessionRefresh() {
		if (this.sessionRefreshTask != null) {
			this.sessionRefreshTask.cancel(true);
			this.sessionRefreshTask = null;
		}
		if (this.sessionRefreshExecutor != null) {
			this.sessionRefreshExecutor.shutdownNow();
			this.sessionRefreshExecutor = null;
		}
	}

	/**
	 * Any earlier upload job and its executor are shut down first, so repeated calls do not leave
	 * two jobs running.
	 */
	public void startLogUpload() {
		stopLogUpload();
		this.logUploadExecutor = new ScheduledThreadPoolExecutor(1);
		this.logUploadTask = this.logUploadExecutor.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Nothing is sent while pendingLogs is null or empty; this job never changes
				// pendingLogs itself.
				if (App.pendingLogs == null || App.pendingLogs.length() <= 0)
					return;
				// The exception is caught because an exception escaping a fixed-rate task cancels
				// all of its later runs.
				try {
					EventLogBuilder.send(App.pendingLogs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, (this.logIntervalSeconds * 1000), (this.logIntervalSeconds * 1000), TimeUnit.MILLISECONDS);
	}

	public void stopLogUpload() {
		if (this.logUploadTask != null) {
			this.logUploadTask.cancel(true);
			this.logUploadTask = null;
		}
		if (this.logUploadExecutor != null) {
			this.logUploadExecutor.shutdownNow();
			this.logUploadExecutor = null;
		}
	}

	/**
	 * Only the first call creates and starts a monitor. Later calls are ignored, even with another
	 * activity, until stopNetworkMonitor clears it.
	 */
	public void startNetworkMonitor(BaseActivity activity) {
		if (this.networkMonitor == null) {
			this.networkMonitor = new NetworkMonitor(activity);
			this.networkMonitor.start();
		}
	}

	public void stopNetworkMonitor() {
		if (this.networkMonitor != null) {
			this.networkMonitor.stop();
			this.networkMonitor = null;
		}
	}

	/**
	 * Handles for the two scheduled jobs and their executors; each is null while its job is
	 * stopped.
	 */
	private Future sessionRefreshTask;
	private Future logUploadTask;
	private ScheduledThreadPoolExecutor sessionRefreshExecutor;
	private ScheduledThreadPoolExecutor logUploadExecutor;
	private NetworkMonitor networkMonitor;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	/**
	 * Only save-state and destroy events are forwarded to ActivityTracker; none of these callbacks
	 * changes activityStack.
	 */
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		ActivityTracker.onSaved(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		ActivityTracker.onDestroyed(activity);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		stopLogUpload();
		TIMManager.getInstance().logout(null);
		VodSite.release();
	}

	/**
	 * 程序崩溃处理开始
	 */

	public ADMData adData;

	/**
	 * Writes the stack trace of ex and then of each cause in the chain into one string, and logs
	 * it as an error. It then finishes every tracked activity and kills the process.
	 */
	private static void handleCrash(Thread thread, Throwable ex) {
		// 收集异常堆栈后结束所有Activity并退出进程
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.flush();
		printWriter.close();
		LogUtils.error("App", writer.toString());

		App.finishAll();
		Process.killProcess(Process.myPid());
	}

	/**
	 * Uses reflection to set mHiddenApiWarningShown on the current ActivityThread to true, which
	 * marks the hidden-API warning as already shown. Each block has its own try, so a failure in
	 * the first lookup does not skip the second, and every failure is only printed.
	 */
	public void bypassHiddenApiWarning() { // 关闭隐藏API警告弹窗
		try {
			Class cls = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = cls.getDeclaredConstructor(new Class[]{String.class});
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null, new Object[0]);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isReady = false;
}
