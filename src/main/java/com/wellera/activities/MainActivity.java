/*
 * Runs the app's main screen. It reads screen metrics and the saved default course, then works out
 * which exam category and course to show: from the launching intent, from a round trip through
 * SelectSubjectActivity, or from a server request. From that it builds the bottom tab bar and
 * swaps fragments into the content container. Control runs onCreate → initCourseData →
 * fetchInterestCourses or loadTabs → selectCourseTab → showMainBar and showFragment. Much state is
 * shared through static fields here and on App; App.lastTabIndex in particular overrides the tab
 * showFragment would pick and is reset to -1 once used. Static helpers also fetch and record ads,
 * allowing one ad request per page until a reset.
 */
package com.wellera.activities;

import app.adapter.MainBarAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.core.AppInitializer;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.ADMData;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.JumpParam;
import com.wellera.bean.MainBarList;
import com.wellera.dialog.AdDialog;
import app.download.ZhanShiDownloadManager;
import com.wellera.fragments.HomepageFragment;
import com.wellera.fragments.ClassHomeFragment;
import com.wellera.fragments.MyQuestionsFragment2;
import com.wellera.fragments.HomeFragment;
import com.wellera.fragments.MyFragment;
import com.wellera.fragments.LiveCourseFragment;
import com.wellera.fragments.BaseFragment;
import com.wellera.settings.AppSettings;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PageJumper;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks only for the two offline bottom-bar layouts; online tab clicks go through the
 * RecyclerView adapter's item listener set in setupMainBar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public HomeFragment homeFragment;
	public static BaseFragment subjectFragment;
	public static BaseFragment studyFragment;
	/** 课堂主页 **/
	public static ClassHomeFragment classHomeFragment;
	private MyFragment myFragment;

	private LinearLayout homeBarLayout, myBarLayout;
	/**
	 * Static so other classes can reach the menu and offline bars; onNewIntent makes the menu
	 * visible again.
	 */
	public static LinearLayout mainMenuLayout;
	public static LinearLayout offlineLayout;
	private LinearLayout selectedTabLayout;
	private ImageView selectedTabIcon;
	private TextView selectedTabText;
	private RecyclerView mainBarRecycler;
	/**
	 * Replaced by a new adapter on every setupMainBar call and null until the first bar is built,
	 * which is why onRedDotResponse checks it.
	 */
	public static MainBarAdapter mainBarAdapter;
	public int launchTag;

	/**
	 * Caps refetches when the course has no tab list: at most two calls to fetchInterestCourses
	 * from selectCourseTab.
	 */
	private int barListRetryCount = 0;

	public PrefsHelper prefs;
	private PrefsHelper userPrefs;
	/**
	 * Playback quality index 0, 1 or 2, set by initFields from the stored quality string.
	 */
	public static int qualityLevel;

	/**
	 * Dp sizes are px divided by density and truncated, e.g. 1080 px at density 3.0 gives 360 dp.
	 */
	public static int screenWidthPx, screenHeightPx;
	public static int screenDensityDpi;
	public static float screenDensity;
	public static int screenWidthDp, screenHeightDp;
	/** 用户选择的考试科目 **/
	public static HomeSelectCourse selectedCourse;
	/** 当前选择的科目 **/
	public static HomeSelectCourse.CourseListBean currentCourse;
	/**
	 * selectCourseTab replaces this with the course's own tab list, so adding the home entry there
	 * also changes the list held by selectedCourse.
	 */
	public List<MainBarList> mainBarList = new ArrayList<>();
	private List<HomeSelectCourse.CourseListBean> courseList;
	private long lastBackPressTime = 0L;
	public boolean offlineMode = false;
	/**
	 * Category and course requested by the intent, kept until SelectSubjectActivity answers with
	 * message 1824 in handleOtherMessage.
	 */
	private String pendingCategoryId;
	private String pendingCourseId;

	/** 课堂tab红点显示标记 **/
	private boolean redDotVisible = false;

	private static int lastCategoryId = 0;
	/**
	 * Per-page ad gate keyed by page title: true means no ad request has been made since the last
	 * reset; isTabShown turns an entry false when it is read.
	 */
	public static Map<String, Boolean> tabVisibility = new HashMap<String, Boolean>() {
		{
			put("首页", true);
			put("考点练习", true);
			put("历年真题", true);
			put("模拟测试", true);
			put("每日一练", true);
			put("考前押题", true);
			put("高频题库", true);
			put("章节课", true);
			put("精选", true);
			put("我的", true);
			put("推广中心", true);
		}
	};

	public static boolean nowifiAlertEnabled = true;

	public static boolean pendingRefresh = true;
	public static boolean resumed = false;
	public static boolean initialized = false;
	private int showTag;
	/**
	 * -1 means no tab is waiting for a subject selection to finish.
	 */
	private int pendingShowTag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings read here include login_state and nowifiAlertFrequency.
		prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
		setContentView(R.layout.com_main_layout);
		// Fills the static screen fields from the default display before any view is bound.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		screenWidthPx = displayMetrics.widthPixels;
		screenHeightPx = displayMetrics.heightPixels;
		screenDensityDpi = displayMetrics.densityDpi;
		screenDensity = displayMetrics.density;
		screenWidthDp = (int) (screenWidthPx / screenDensity);
		screenHeightDp = (int) (screenHeightPx / screenDensity);
		// Each account has its own prefs file named "user_" plus the uid, holding default_course
		// and App_category as JSON.
		userPrefs = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
		String courseJson = userPrefs.getString("default_course", "");
		// With nothing saved the string is empty and Gson yields null, so currentCourse can be
		// null until selectCourseTab assigns it.
		currentCourse = new Gson().fromJson(courseJson, HomeSelectCourse.CourseListBean.class);
		Intent intent = getIntent();
		launchTag = intent.getIntExtra("tag", 2);
		initialized = true;
		offlineMode = App.offlineMode = intent.getBooleanExtra("offlineTag", false);
		showTag = intent.getIntExtra("showtag", 1);
		// bindViews must run before initCourseData, which sets offlineLayout's visibility in
		// offline mode.
		bindViews();
		initCourseData();
		pendingCategoryId = intent.getStringExtra("categoryId");
		pendingCourseId = intent.getStringExtra("courseId");
		// A requested category that differs from the selected one is handed to
		// SelectSubjectActivity. The wanted tab is kept in pendingShowTag, and the result comes
		// back through the handler as message 1824.
		if (!TextUtils.isEmpty(pendingCategoryId) && !String.valueOf(selectedCourse.getCategoryId()).equals(pendingCategoryId)) {
			pendingShowTag = showTag;
			SelectSubjectActivity.startForCategory(context, handler, pendingCategoryId);
		} else {
			// Same category but a different course: the matching course wins. With no match
			// currentCourse stays as it was.
			if (!TextUtils.isEmpty(pendingCategoryId) && selectedCourse.getCourseList() != null && !currentCourse.getId().equals(pendingCourseId)) {
				for (HomeSelectCourse.CourseListBean courseBean : selectedCourse.getCourseList()) {
					if (pendingCourseId.equals(courseBean.getId())) {
						currentCourse = courseBean;
					}
				}
			}
			// The downloader, app initializer and quality fields start only on this branch, not
			// when a category switch is deferred.
			ZhanShiDownloadManager.getInstance().startDownloader(context);
			AppInitializer.getInstance().init(context);
			initFields();
		}
	}

	private void initCourseData() {
		// Offline mode skips the network: it shows the offline bar, reuses App's cached courses
		// and opens tab 6 (MyFragment) directly.
		if (offlineMode) {
			offlineLayout.setVisibility(View.VISIBLE);
			selectedCourse = App.getInstance().homeCourses;
			showFragment(6);
		} else {
			selectedCourse = (HomeSelectCourse) getIntent().getSerializableExtra("homeSelectCourse");
			App.getInstance().startSessionRefresh();
			if (App.logUploadEnabled) {
				App.getInstance().startLogUpload();
			}
			App.getInstance().finishSameActivities(this);
			// Fetches from the server when the intent carried no course, an empty course list or
			// an empty tab list; otherwise the tabs are built from the intent data.
			if (selectedCourse == null || EmptyCheckUtils.isEmpty(selectedCourse.getCourseList()) || selectedCourse.isEmptyBarList()) {
				fetchInterestCourses(showTag);
			} else {
				loadTabs(showTag);
			}
			if (App.getInstance().gioEnabled) {
				reportGioMessage();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		int tag = intent.getIntExtra("showtag", 1);
		mainMenuLayout.setVisibility(View.VISIBLE);
		selectedCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
		pendingCategoryId = intent.getStringExtra("categoryId");
		pendingCourseId = intent.getStringExtra("courseId");
		// Unlike onCreate, any category in a new intent goes through subject selection, even if it
		// matches the current one.
		if (!TextUtils.isEmpty(pendingCategoryId)) {
			pendingShowTag = tag;
			SelectSubjectActivity.startForCategory(context, handler, pendingCategoryId);
		} else {
			// Passes 9528 on as the tag. selectCourseTab replaces a tag missing from the tab list
			// with the first tab, but showFragment still sees App.lastTabIndex 9528 and opens
			// fragment 5.
			if (App.lastTabIndex == 9528) {
				tag = 9528;
			}
			// Only the course list is checked here; an empty tab list is left for selectCourseTab
			// to retry.
			if (selectedCourse == null || EmptyCheckUtils.isEmpty(selectedCourse.getCourseList())) {
				fetchInterestCourses(tag);
			} else {
				loadTabs(tag);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		resumed = false;
		App.getInstance().stopSessionRefresh();
		App.getInstance().stopNetworkMonitor();
		Beta.unregisterDownloadListener();
	}

	/**
	 * Asks the server for the user's chosen exam and tab list; the reply feeds
	 * onInterestCoursesResponse, which ends in loadTabs(tabType).
	 */
	public void fetchInterestCourses(final int tabType) {
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("market", App.channel);
		showLoadingDefault(false);
		HttpUtils.request(context, logTag, App.baseUrl + "/exam/findUserInterestCourse", "【首页】第四步_获取首页顶部选择的考试及科目", params, response -> onInterestCoursesResponse(tabType, response), error -> onInterestCoursesError(error));
	}

	private void onInterestCoursesResponse(int tabType, String response) {
		hideLoading();
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Only errcode 0 is handled; any other code just hides the loading view.
			if (jsonObject.optInt("errcode") == 0) {
				JSONArray jsonArray1 = jsonObject.optJSONArray("courseList");
				// Sets membership-based ad flags for the course matching App.currentCourse. An
				// isMember of "1" turns ads on and stores that course id; any other value clears
				// both. Entries without isMember leave the flags unchanged.
				if (jsonArray1 != null && jsonArray1.length() > 0) {
					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
						String courseId = jsonObject1.optString("id");
						if (App.getInstance().currentCourse != null && !TextUtils.isEmpty(App.getInstance().currentCourse.getId())) {
							if (courseId.equals(App.getInstance().currentCourse.getId()) && jsonObject1.has("isMember")) {
								if (jsonObject1.optString("isMember").equals("1")) {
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
				JSONObject interestExam = jsonObject.optJSONObject("interestExam");
				// With no interestExam, selectedCourse becomes null, so selectCourseTab sends the
				// user to SelectExaminActivity.
				if (interestExam == null) {
					selectedCourse = null;
					handler.post(() -> loadTabsAfterInterest(tabType));
					return;
				}
				selectedCourse = new Gson().fromJson(interestExam.toString(), HomeSelectCourse.class);
				selectedCourse.setIsShowUnit(jsonObject.optInt("isShowUnit"));
				JSONArray tabBarArray = jsonObject.optJSONArray("appTabbarList");
				// A missing or empty appTabbarList leaves whatever tab list Gson read from
				// interestExam.
				if (tabBarArray != null && tabBarArray.length() > 0) {
					if (mainBarList == null) {
						mainBarList = new ArrayList<>();
					} else {
						mainBarList.clear();
					}
					for (int j = 0; j < tabBarArray.length(); j++) {
						mainBarList.add(new Gson().fromJson(tabBarArray.opt(j).toString(), MainBarList.class));
					}
					selectedCourse.setAppTabbarList(mainBarList);
				}
				// Posted to the handler so tab building runs as a separate message after this
				// network callback returns.
				handler.post(() -> loadTabsAfterInterest(tabType));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadTabsAfterInterest(int tabType) {
		loadTabs(tabType);
	}

	private void onInterestCoursesError(VolleyError volleyError) {
		hideLoading();
		showToastById(R.string.network_error);
	}

	/**
	 * Asks whether the category has a class module; onResume calls this when App.lastTabIndex is
	 * 9527.
	 */
	public void checkClassTabbar(final String categoryId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("market", App.channel);
		params.put("categoryId", categoryId);
		showLoadingDefault(false);
		HttpUtils.request(context, logTag, App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", params, response -> onClassTabbarResponse(categoryId, response), error -> onClassTabbarError(error));
	}

	private void onClassTabbarResponse(String categoryId, String response) {
		hideLoading();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int errCode = jsonObject.optInt("errcode");
			if (errCode == 0 && jsonObject.has("isShow")) {
				// No class module, and a category study type other than 1: offer a
				// customer-service chat or a dismiss button. lastTabIndex is cleared so onResume
				// doesn't ask again.
				if (!jsonObject.optString("isShow").equals("1") && App.getInstance().homeCourses.getCategoryStudyType() != 1) {
					showTwoButtonDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服", new ConfirmDialog.ButtonClickListener() {
						@Override
						public void onButtonClick(int dialogType, View view) {
							// Opens the Udesk chat with the uid as sdk_token plus nickname and
							// username; without a network it shows an error toast instead.
							if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
								String uid = App.getAccount(context).getUid();
								Map<String, String> map = new HashMap<>();
								map.put("sdk_token", uid);
								map.put("nick_name", App.getAccount(context).getNickname());
								map.put("cellphone", App.getAccount(context).getUsername());
								map.put("description", "用户");
								UdeskConfig.Builder builder = new UdeskConfig.Builder();
								builder.setdefaultUserInfo(map);
								UdeskSDKManager.getInstance().entryChat(context, builder.build(), uid);
							} else {
								hideLoading();
								showToastById(R.string.network_error);
							}
						}
					}, "我知道了", new ConfirmDialog.ButtonClickListener() {
						@Override
						public void onButtonClick(int dialogType, View view) {
							hideLoading();
						}
					});
					App.lastTabIndex = -1;
				} else {
					// The module exists. A course parked in App.selectedCourse opens
					// SelectSubjectActivity with just that course and is then cleared; without
					// one, lastTabIndex is simply reset.
					List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
					if (App.selectedCourse != null) {
						courseList.add(App.selectedCourse);
						SelectSubjectActivity.start(context, courseList, categoryId, 0, -2);
						App.selectedCourse = null;
					} else {
						App.lastTabIndex = -1;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onClassTabbarError(VolleyError volleyError) {
		hideLoading();
		showToastById(R.string.network_error);
	}

	/**
	 * Same endpoint as checkClassTabbar but with type, uid and session. The reply only drives the
	 * tab bar's red dot.
	 */
	public void requestClassTabbar(String categoryId, String extra) {
		HashMap<String, String> params = new HashMap<>();
		params.put("market", App.channel);
		params.put("categoryId", categoryId);
		params.put("type", extra);
		params.put("uid", App.getAccount(context).getUid());
		params.put("sessionid", App.getAccount(context).getSessionid());
		showLoadingDefault(false);
		HttpUtils.request(context, logTag, App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", params, response -> onRedDotResponse(response), error -> onRedDotError(error));
	}

	private void onRedDotResponse(String response) {
		hideLoading();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int errCode = jsonObject.optInt("errcode");
			if (errCode == 0) {
				// The dot shows only when redDot is the string "1"; a missing key hides it.
				if (jsonObject.has("redDot") && "1".equals(jsonObject.optString("redDot"))) {
					redDotVisible = true;
				} else {
					redDotVisible = false;
				}
				if (mainBarAdapter != null) {
					mainBarAdapter.setEightBadge(redDotVisible);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onRedDotError(VolleyError volleyError) {
		hideLoading();
		showToastById(R.string.network_error);
	}

	/**
	 * Builds a fresh adapter each time, with tabType as the selected tab. The list must be
	 * non-empty, or only an error toast appears.
	 */
	public void setupMainBar(int tabType, boolean fiveBadge, boolean eightBadge) {
		if (mainBarList != null && mainBarList.size() > 0) {
			// One column per tab keeps every tab on a single row, e.g. 4 tabs make a 4-column
			// grid.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mainBarList.size());
			mainBarRecycler.setLayoutManager(gridLayoutManager);
			RecyclerView.RecycledViewPool recycledViewPool = mainBarRecycler.getRecycledViewPool();
			recycledViewPool.setMaxRecycledViews(0, 10);
			mainBarRecycler.setRecycledViewPool(recycledViewPool);
			mainBarAdapter = new MainBarAdapter(tabType, context, mainBarList, fiveBadge, eightBadge);
			mainBarRecycler.setAdapter(mainBarAdapter);
			// Reads the static selectedCourse, so it must be set before the bar is built; each
			// build also refreshes the red dot with type "8".
			final String categoryId = String.valueOf(MainActivity.selectedCourse.getCategoryId());
			requestClassTabbar(categoryId, "8");
			mainBarAdapter.setOnItemClickListener(new MainBarAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Tapping the current tab does nothing, so its fragment isn't recreated. Types
					// are parsed from strings, and a non-numeric type would throw
					// NumberFormatException.
					if (App.tabIndex != Integer.valueOf(MainActivity.this.mainBarList.get(position).getType()).intValue()) {
						mainBarAdapter.setSelectedType(Integer.valueOf(MainActivity.this.mainBarList.get(position).getType()).intValue());
						showFragment(Integer.valueOf(MainActivity.this.mainBarList.get(position).getType()).intValue());
					}
				}
			});
		} else
			showToastById(R.string.unknown_error);
	}

	public void showMainBar(int tab) {
		setupMainBar(tab, false, false);
	}

	public MainBarAdapter getMainBarAdapter() {
		return mainBarAdapter;
	}

	/**
	 * Resolves the tab list, the tab to open and the current course, then builds the bar and
	 * fragment and runs any pending deep link.
	 */
	private void selectCourseTab(int tabType, String courseId) {
		// Without course data, no tabs are built and the user is sent to exam selection.
		if (selectedCourse == null || EmptyCheckUtils.isEmpty(selectedCourse.getCourseList())) {
			LogUtils.e("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
			startActivity(new Intent(context, SelectExaminActivity.class));
		} else {
			mainBarList = selectedCourse.getAppTabbarList();
			boolean homeExist = false;
			for (int i = 0; mainBarList != null && i < mainBarList.size(); i++) {
				if (mainBarList.get(i).getTitle().contains("首页")) {
					homeExist = true;
					break;
				}
			}
			// Guarantees a home tab: if no title contains "首页", one with type and id "1" is put
			// first.
			if (mainBarList != null && !homeExist) {
				MainBarList homeBar = new MainBarList();
				homeBar.setTitle("首页");
				homeBar.setType("1");
				homeBar.setId("1");
				mainBarList.add(0, homeBar);
			}
			// A null tab list triggers up to two refetches for tab 1 and then an error toast;
			// nothing else in this method runs.
			if (mainBarList == null) {
				if (barListRetryCount < 2) {
					fetchInterestCourses(1);
					barListRetryCount++;
				} else {
					showToastById(R.string.unknown_error);
				}
				return;
			}
			// Picks the tab to open. Tab 1, or any type not in the list, falls back to the first
			// entry's type; e.g. types [1,5,6] with tabType 7 reach the last index unmatched and
			// give 1.
			if (mainBarList.size() > 0) {
				if (tabType != 1) {
					boolean notfound = false;
					for (int j = 0; j < mainBarList.size(); j++) {
						if (tabType == Integer.parseInt(mainBarList.get(j).getType())) {
							break;
						} else if (j == mainBarList.size() - 1) {
							notfound = true;
						}
					}
					if (notfound) {
						tabType = Integer.parseInt(mainBarList.get(0).getType());
					}
				} else {
					tabType = Integer.parseInt(mainBarList.get(0).getType());
				}
				showMainBar(tabType);
			} else
				showToastById(R.string.unknown_error);
			App.getInstance().homeCourses = selectedCourse;
			courseList = selectedCourse.getCourseList();
			int courseIndex = 0;
			// courseId "0" or empty selects index 0; an id not in the list also leaves index 0.
			if (!("0".equals(courseId) || TextUtils.isEmpty(courseId))) {
				for (int k = 0; k < courseList.size(); k++) {
					if (courseId.equals(courseList.get(k).getId())) {
						courseIndex = k;
						break;
					}
				}
			}
			currentCourse = App.getInstance().currentCourse = courseList.get(courseIndex);
			// A saved default course overrides the pick when it is still in this category's list,
			// except for tab 9528. The saved object itself is used, not the list entry.
			String courseJson = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE).getString("default_course", null);
			if (!TextUtils.isEmpty(courseJson) && tabType != 9528) {
				HomeSelectCourse.CourseListBean savedCourse = new Gson().fromJson(courseJson, HomeSelectCourse.CourseListBean.class);
				for (HomeSelectCourse.CourseListBean courseListBean : selectedCourse.getCourseList()) {
					if (courseListBean.getId().equals(savedCourse.getId())) {
						App.getInstance().currentCourse = savedCourse;
						currentCourse = savedCourse;
						break;
					}
				}
			}
			// Types 5–8 open their own fragment; 9528 opens 5; any other type opens home.
			switch (tabType) {
				case 5:
					showFragment(5);
					break;
				case 6:
					showFragment(6);
					break;
				case 7:
					showFragment(7);
					break;
				case 8:
					showFragment(8);
					break;
				default:
					if (tabType == 9528) {
						showFragment(5);
					} else
						showFragment(1);
					break;
			}
			checkJumpParam();
		}
	}

	private void checkJumpParam() {
		// Runs a stored jump only for a logged-in non-visitor. The pending flag is cleared before
		// jumping, so each jump happens once.
		if (AppSettings.getInstance().hasJumpParam(this)) {
			if (prefs.getBoolean("login_state", false) && !App.isVisitor) {
				JumpParam jumpParam = AppSettings.getInstance().getJumpParam(context);
				if (jumpParam != null) {
					AppSettings.getInstance().setJumpPending(context, false);
					PageJumper.getInstance().jump(context, jumpParam);
				}
			}
		}
	}

	private void loadTabs(int tabType) {
		selectCourseTab(tabType, "0");
	}

	@Override
	protected void handleOtherMessage(Message message) {
		// Message 1824 carries the HomeSelectCourse chosen in SelectSubjectActivity; other codes
		// go to the base class, and a null payload is ignored.
		if (message.what != 1824) {
			super.handleOtherMessage(message);
		} else if (message.obj != null) {
			selectedCourse = (HomeSelectCourse) message.obj;
			// Stores the chosen category for this user before building tabs.
			userPrefs.edit().putString("App_category", new Gson().toJson(selectedCourse)).apply();
			// A deferred tab from onCreate or onNewIntent is opened with the requested course and
			// then cleared; otherwise home opens with the first course.
			if (pendingShowTag != -1) {
				selectCourseTab(pendingShowTag, pendingCourseId);
				pendingShowTag = -1;
			} else {
				loadTabs(1);
			}
		}
	}

	/** 每个页面首次调用返回true，之后返回false，直到App.resetAdPages被置位 **/
	public static boolean isTabShown(String tag) {
		// Unknown tags always return false. When App.resetAdPages is set, every page is re-armed
		// first and the flag is cleared, so the next lookup of each page returns true once.
		if (tabVisibility.containsKey(tag)) {
			if (App.resetAdPages) {
				for (String key : tabVisibility.keySet()) {
					tabVisibility.put(key, true);
				}
				App.resetAdPages = false;
			}
			for (String key : tabVisibility.keySet()) {
				if (key.equals(tag)) {
					boolean value = tabVisibility.get(key);
					tabVisibility.put(key, false);
					return value;
				}
			}
		}
		return false;
	}

	/**
	 * Requests the ad list for one page; logTag doubles as the page key in tabVisibility.
	 */
	public static void fetchAdList(String adType, String categoryId, String courseId, String version, String pageTag, Context context, String logTag) {
		HashMap<String, String> params = new HashMap<>(16);
		params.put("type", adType);
		params.put("market", App.channel);
		params.put("categoryid", categoryId);
		params.put("courseid", courseId);
		params.put("uid", App.getAccount(context).getUid());
		params.put("version", version);
		params.put("pageType", pageTag);
		// A pending ad change forces a request with isChange "1", skips the per-page gate and
		// clears the flag; otherwise only the first request per page since the last reset goes
		// out.
		if (App.adChanged) {
			params.put("isChange", "1");
			App.adChanged = false;
		} else {
			if (!isTabShown(logTag)) {
				return;
			} else {
				params.put("isChange", "0");
			}
		}
		HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params, response -> onAdListResponse(context, response), error -> onAdListError(context, error));
	}

	private static void onAdListResponse(Context context, String response) {
		try {
			// Reads errcode first, then decodes the whole response with Gson; an empty ad list
			// shows no dialog.
			JSONObject jsonObject = new JSONObject(response);
			int errCode = jsonObject.optInt("errcode");
			if (errCode == 0) {
				ADMData adData = new Gson().fromJson(response, ADMData.class);
				if (adData == null || adData.getList().size() <= 0) {
					return;
				}
				showAdDialog(adData.getList(), context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void onAdListError(Context context, VolleyError volleyError) {
		ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends an ad event such as a view or click. The reply is parsed but its errcode is not used;
	 * a failure shows a network toast.
	 */
	public static void recordAdEvent(String adId, String event, String pageTag, Context context, String logTag) {
		HashMap<String, String> params = new HashMap<>(16);
		params.put("market", App.channel);
		params.put("uid", App.getAccount(context).getUid());
		params.put("id", adId);
		params.put("event", event);
		params.put("pageType", pageTag);
		HttpUtils.request(context, logTag, App.baseUrl + "/userInfo/addAdRecord", "添加广告记录", params, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				onAdRecordResponse((String) response);
			}

			public void onAdRecordResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					jsonObject.optInt("errcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, error -> onAdRecordError(context, error));
	}

	private static void onAdRecordError(Context context, VolleyError volleyError) {
		ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Resumes a tab set elsewhere. 9527 checks the class module for the bought category, 9528
		// is left to onNewIntent and showFragment, and any other value opens that tab.
		if (App.lastTabIndex != -1) {
			if (App.lastTabIndex == 9527) {
				if (App.buyedCategory != null && App.buyedCategory.getCategoryId() != null) {
					checkClassTabbar(App.buyedCategory.getCategoryId());
				}
			} else if (App.lastTabIndex == 9528) {
				// 9528 由 onNewIntent/showFragment 处理
			} else {
				showFragment(App.lastTabIndex);
				App.lastTabIndex = -1;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initFields() {
		nowifiAlertEnabled = prefs.getBoolean("nowifiAlertFrequency", true);
		String quality = AppSettings.getInstance().getVideoQuality(context);
		char qualityIndex = '\uffff';
		// Switches on the string's hash and then confirms with equals, so only exactly "hd", "ld"
		// or "sd" set an index; e.g. "hd" gives 2.
		switch (quality.hashCode()) {
			case 3324:
				if (quality.equals("hd")) {
					qualityIndex = 2;
				}
				break;
			case 3448:
				if (quality.equals("ld")) {
					qualityIndex = 0;
				}
				break;
			case 3665:
				if (quality.equals("sd")) {
					qualityIndex = 1;
				}
				break;
		}
		switch (qualityIndex) {
			case 0:
				qualityLevel = 0;
				break;
			case 1:
				qualityLevel = 1;
				break;
			case 2:
				qualityLevel = 2;
				break;
			default:
				qualityLevel = 0;
				break;
		}
	}

	/**
	 * The home and my bar layouts form the offline bottom bar; their clicks reach onClick.
	 */
	private void bindViews() {
		mainMenuLayout = (LinearLayout) findViewById(R.id.main_menu);
		mainBarRecycler = (RecyclerView) findViewById(R.id.mainbar_rv);
		offlineLayout = (LinearLayout) findViewById(R.id.offline_ll);
		homeBarLayout = (LinearLayout) findViewById(R.id.main_homebar_ll);
		myBarLayout = (LinearLayout) findViewById(R.id.main_mybar_ll);
		homeBarLayout.setOnClickListener(this);
		myBarLayout.setOnClickListener(this);
	}

	public void showFragment(int fragmentType) {
		// A pending App.lastTabIndex overrides the argument, and 9528 maps to fragment 5. Types
		// other than 1, 5, 6, 7 and 8 commit an empty transaction and leave App.tabIndex
		// unchanged.
		if (App.lastTabIndex != -1) {
			fragmentType = App.lastTabIndex;
		}
		if (App.lastTabIndex == 9528) {
			fragmentType = 5;
		}
		// Every call creates a new fragment and replaces the container without a back stack, so
		// switching tabs discards the previous fragment.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (fragmentType) {
			case 1:
				App.tabIndex = 1;
				// Categories with study type 1 show HomepageFragment instead of HomeFragment.
				if (App.getInstance().homeCourses.getCategoryStudyType() == 1) {
					homeFragment = new HomeFragment();
					fragmentTransaction.replace(R.id.main_content_fl, new HomepageFragment());
				} else {
					homeFragment = new HomeFragment();
					fragmentTransaction.replace(R.id.main_content_fl, homeFragment);
				}
				if (offlineMode) {
					selectBottomTab(R.id.main_homebar_ll, R.id.main_homebar_iv, R.id.main_homebar_tv);
				}
				break;
			case 5:
				App.tabIndex = 5;
				classHomeFragment = new ClassHomeFragment();
				fragmentTransaction.replace(R.id.main_content_fl, classHomeFragment);
				break;
			case 6:
				App.tabIndex = 6;
				myFragment = new MyFragment();
				fragmentTransaction.replace(R.id.main_content_fl, myFragment);
				if (offlineMode) {
					selectBottomTab(R.id.main_mybar_ll, R.id.main_mybar_iv, R.id.main_mybar_tv);
				}
				break;
			case 7:
				App.tabIndex = 7;
				fragmentTransaction.replace(R.id.main_content_fl, new LiveCourseFragment());
				break;
			case 8:
				App.tabIndex = 8;
				fragmentTransaction.replace(R.id.main_content_fl, MyQuestionsFragment2.newInstance(false));
				break;
		}
		// commit() schedules the change, so the fragment attaches after this method returns.
		fragmentTransaction.commit();
		// After an override, the bar is rebuilt with that tab selected (5 for 9528) and the
		// override is cleared to -1.
		if (App.lastTabIndex != -1) {
			if (App.lastTabIndex == 9528) {
				App.tabIndex = 5;
				showMainBar(5);
			} else {
				showMainBar(App.lastTabIndex);
			}
			App.lastTabIndex = -1;
		}
	}

	/**
	 * Clears the selected state of the previous layout, icon and text, then marks the new trio
	 * selected; used only in offline mode.
	 */
	public void selectBottomTab(int tabId, int iconId, int textId) {
		if (selectedTabLayout != null) {
			selectedTabLayout.setSelected(false);
		}
		if (selectedTabIcon != null) {
			selectedTabIcon.setSelected(false);
		}
		if (selectedTabText != null) {
			selectedTabText.setSelected(false);
		}
		selectedTabLayout = (LinearLayout) findViewById(tabId);
		selectedTabIcon = (ImageView) findViewById(iconId);
		selectedTabText = (TextView) findViewById(textId);
		selectedTabLayout.setSelected(true);
		selectedTabIcon.setSelected(true);
		selectedTabText.setSelected(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_homebar_ll:
				showFragment(1);
				break;
			case R.id.main_mybar_ll:
				showFragment(6);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Exits only on a second press within 2000 ms, e.g. presses at 0 ms and 1500 ms exit,
		// while a press at 2500 ms shows the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
			ToastUtils.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// Exit order: save settings, run the default back handling, release the VOD SDK, exit
			// the app, then finish.
			AppSettings.getInstance().onExit(context);
			super.onBackPressed();
			VodSite.release();
			App.exit();
			finish();
		}
	}

	@Override
	public void setStatusBar() {
		super.setStatusBar();
		// Clears the status bar colour whenever dark status bar icons can't be set.
		if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
			PermissionUtils.setStatusBarColor(this, 0);
		}
	}

	public static void showAdDialog(List<ADMData.ListBean> data, Context context) {
		// Shows ads only while MainActivity is the top activity, so a late reply doesn't open a
		// dialog over another screen.
		if (data != null && data.size() > 0 && context != null && App.isTopActivity(MainActivity.class)) {
			new AdDialog(context, data).show();
		}
	}

	public boolean isNotificationEnabled(Context context) {
		boolean enabled = false;
		// Any exception from the notification query counts as notifications off.
		try {
			enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enabled;
	}

	public static boolean isMainAppPackage() {
		// Both operands are the same literal, so this returns true.
		return "com.wellera".equals("com.wellera");
	}

	/**
	 * Sends device id, uid, package, channel and visitor flag once from initCourseData when
	 * App.gioEnabled is set; success is ignored and failure shows a network toast.
	 */
	private void reportGioMessage() {
		HashMap<String, String> params = new HashMap<>(8);
		params.put("phone_uuid", App.getDeviceId(context));
		params.put("userid", App.getAccount(context).getUid());
		params.put("package_name", "com.wellera");
		params.put("market", App.channel);
		params.put("is_visitor", App.isVisitor ? "1" : "0");
		params.put("platform", "2");
		HttpUtils.request(context, logTag, App.baseUrl + "/index/addGIOMsg", "添加gio绑定信息", params,
				response -> {},
				error -> onGioError(error));
	}

	private void onGioError(VolleyError volleyError) {
		showNetworkErrorToastHere();
	}
}
