/*
 * Hosts the app's home screen: a bottom tab bar (a grid RecyclerView fed by MainBarAdapter, or a
 * two-item bar when logged in offline) above a content frame whose fragment switchFragment
 * replaces according to a numeric tab type. onCreate and onNewIntent get the exam selection
 * (HomeSelectCourse) from the intent, from App, or from the server through loadInterestCourses or
 * a 1824 handler message. applyHomeSelection then builds the tab list, picks the current course,
 * shows the first tab and may request a pop-up ad. Static App fields such as jumpTab, currentTab
 * and jumpCourseId are shared with other screens and redirect which tab appears; switchFragment
 * reads jumpTab and resets it to -1. The offline path makes no network calls and opens the "my"
 * tab (6).
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainBarList;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.FreeCollarFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan.fragments.module.MineFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MyScrollView;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.MainBarAdapter;

import dialog.AdDialog;

import manager.UserManager;

import utils.AppCleaner;
import utils.HttpUtil;
import utils.JumpHandler;
import utils.ListUtils;
import utils.LogUtils;
import utils.NetworkUtils;
import utils.PermissionUtils;

import config.ConfigManager;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    //  主视图
    public static LinearLayout mainMenuLayout;//主页菜单
    /**
     * Online tab bar; setupMainBar gives it one column per entry in mainBarList, so every tab sits
     * on a single row.
     */
    private RecyclerView mainBarRecyclerView;//首页底部菜单栏
    /**
     * Offline-only bar items; onClick routes them to switchFragment(1) and switchFragment(6).
     */
    private LinearLayout homeBarLayout,myBarLayout;//底部首页和我的，用于离线登录
    /**
     * Holds the R.id.main_content_fl frame that every transaction in switchFragment replaces.
     */
    private FrameLayout mainContentLayout;


    // 定义各个视图的临时变量

    public HomeFragment homeFragment;
    /**
     * Created only when the home tab opens under template 1, and given the selected course as its
     * arguments.
     */
    public ModuleHomeFragment1 moduleHomeFragment;
    public LiveFragmentNew liveFragment;
    /**
     * Current exam selection, carrying the course list, the tab list and the template id. It can
     * come from the intent, App, the server or handler message 1824, and getTemplateId replaces it
     * with an empty instance when it is null.
     */
    public HomeSelectCourse homeSelectCourse;
    /**
     * Course passed to the home fragments as "courseListBean". onCreate first restores it from the
     * saved "default_course" JSON, and applyHomeSelection reassigns it.
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    private FeaturedCourseFragment featuredCourseFragment;
    private FeaturedCourseOneFragment featuredCourseOneFragment;
    /**
     * Static, so it holds the instance created the last time tab 2 was shown, even after this
     * activity is gone.
     */
    public static ClassFragment classFragment;
    public static MyClassFragment myClassFragment;
    private MyFragment myFragment;
    private MineFragment mineFragment;
    /**
     * Shown as tab 3 while the main menu is hidden; onBackPressed undoes that state.
     */
    public FreeCollarFragment freeCollarFragment;

    /**
     * Static, and replaced by a new adapter on every setupMainBar call; loadRedDot and
     * onBackPressed use whichever adapter is current.
     */
    public static MainBarAdapter mainBarAdapter;
    /**
     * Course list of homeSelectCourse, used to look up the index of a requested course id.
     */
    private List<HomeSelectCourse.CourseListBean> courseList;

    /**
     * The offline bar (R.id.offline_ll); only the offline branch of onCreate makes it visible.
     */
    public static LinearLayout currentBarLayout;

    /**
     * 用于存储设置
     */
    private SharedPreferences appPreferences;//当前用户的存储，default_course、App_category
    /**
     * Default shared preferences; assigned only on the online path of onCreate, so it stays null
     * after an offline login.
     */
    public SharedPreferences userPreferences;//默认存储
    private int pendingTabType = Integer.MIN_VALUE;
    /**
     * 是否正处于离线登录状态
     */
    private boolean isOffline = false;
    /**
     * Set true in onCreate and cleared only after showAdBanner actually shows a dialog, so each
     * later course selection may request the ad again until one appears.
     */
    private boolean isAdPending = false;

    /**
     * Tab entries, each with an icon, a title and a string type that is parsed as the tab number.
     * The list can be replaced by the server list, by a fixed template list, or by the course's
     * own list, which can be null.
     */
    public List<MainBarList> mainBarList = new ArrayList<>();
    /**
     * Last red-dot state from loadRedDot, pushed into the adapter.
     */
    private boolean hasRedDot = false;
    /**
     * Counts refetches made while the tab list is null. Traced: the first null result raises it
     * 0→1, the second 1→2, and the third null shows an error and stops.
     */
    private int retryCount = 0;               // 获取底部菜单失败的重试计数
    /**
     * -1 means nothing is pending. onNewIntent sets it before an async course load, and
     * handleMessage consumes it and resets it.
     */
    private int pendingShowTag = -1;              // 异步获取课程后待应用的 showTag
    /**
     * Course id to select once the async load finishes; passed to applyHomeSelection as
     * courseIdList.
     */
    private String pendingCourseId;              // 异步获取课程后待应用的 courseId

    /**
     * True while tab 3 is shown with the menu hidden. The back key then restores App.currentTab
     * instead of starting the exit countdown.
     */
    private boolean isFreeBarShown = false;
    // 判断点击返回按钮时间间隔
    private long lastBackPressTime = 0;

    /**
     * Read from the "tag" extra with a default of 2.
     */
    public int initialTag;

    public static boolean isFirstLaunch = true;
    public static boolean isTabVisible = true;
    public static int lastTabIndex;
    public static int pageWidthIndex;
    /**
     * Set true in onResume and false only in onDestroy, so it stays true while the activity is
     * paused.
     */
    public static boolean isResumed;
    /**
     * The screen metrics below are static and recomputed on every onCreate. The dp values are
     * pixels divided by density, truncated by the int cast: 1080 px at density 3.0 gives 360 dp,
     * and 1080 px at 2.75 gives 392 (392.7 truncated).
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenWidthDp;
    public static int screenHeightDp;
    public static int densityDpi;
    public static float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags analytics with the current user's uid before any layout work.
        GrowingIO.getInstance().setUserId(App.getUser(mContext).getUid());
        setContentView(R.layout.com_main_layout);
        DisplayMetrics disPlayMetrics = new DisplayMetrics();
        // Reads the default display's metrics into the object used for the static size fields
        // below.
        getWindowManager().getDefaultDisplay().getMetrics(disPlayMetrics);
        // 得到屏幕像素宽度
        screenWidth = disPlayMetrics.widthPixels;
        // 得到屏幕像素高度
        screenHeight = disPlayMetrics.heightPixels;
        // 密度
        densityDpi = disPlayMetrics.densityDpi;
        density = disPlayMetrics.density;
        // 将屏幕的宽和高分别除以density
        screenWidthDp = (int) (screenWidth / density);
        screenHeightDp = (int) (screenHeight / density);

        // Per-user preference file named "user_" plus the uid. applyHomeSelection reads
        // "default_course" from the same file again, and handleMessage writes "App_category" to
        // it.
        appPreferences = getSharedPreferences("user_" + App.getUser(mContext).getUid(), Context.MODE_PRIVATE);
        // With no saved course, the string is empty and Gson returns null, so selectedCourse
        // starts as null.
        selectedCourse=new Gson().fromJson(appPreferences.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
        Intent intent = getIntent();
        //首页高亮标识，默认为2
        initialTag = intent.getIntExtra("tag", 2);
        // Allows the first home selection to request the pop-up ad.
        isAdPending = true;
        /**离线登录*/
        isOffline = App.offlineLogin = intent.getBooleanExtra("offlineTag", false);//是否为离线登录
        // 1 is the default; applyHomeSelection reads 1 as "show the first tab in the bar".
        int showTag = intent.getIntExtra("showtag", 1);//默认首页高亮标识
        // The offline path skips every server call. It only shows the two-item bar and opens the
        // "my" tab from whatever selection App still holds.
        if (isOffline) {
            //1、绑定控件
            bindViews();

            //2、显示底部菜单栏
            currentBarLayout.setVisibility(View.VISIBLE);

            // Cached by applyHomeSelection during an earlier online session; it may be null, in
            // which case getTemplateId creates an empty selection.
            homeSelectCourse = App.getInstance().homeSelectCourse;

            //3、加载对应碎片视图
            switchFragment(6);//在线离线都有我的碎片
        } else {
            // Only the online path reaches this, so userPreferences stays null offline.
            userPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            //1、获取上一层传递的数据
            homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");

            //2、绑定控件
            bindViews();

            // Paired with stopMainServices in onDestroy.
            App.getInstance().startMainServices();
            if (App.extraInitEnabled){
                App.getInstance().initExtraServices();
            }

            // Registers this activity with App so other code can reach it.
            App.getInstance().setMainActivity(this);

            // The intent's selection is used only when it has both courses and tabs; otherwise the
            // server is asked, and its response applies the same default selection.
            if (null != homeSelectCourse && !ListUtils.isEmpty(homeSelectCourse.getCourseList()) && !homeSelectCourse.isEmptyBarList()) {
                applyDefaultSelection(showTag);
            } else {
                // 没有可用的考试科目时，先请求接口获取
                loadInterestCourses(showTag);
            }

            // Reports analytics binding data only when App enables it.
            if (App.getInstance().gioBindEnabled) {
                sendGioBinding();
            }
        }

        // Runs on both the offline and the online path.
        ConfigManager.getInstance().load(mContext);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reads the same "showtag" extra as onCreate, with 1 as the default again.
        int showTag = intent.getIntExtra("showtag", 1);
        // Restores the menu in case tab 3 had hidden it.
        MainActivity.mainMenuLayout.setVisibility(View.VISIBLE);
        homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
        // A category id triggers a course reload. The tag is parked in pendingShowTag and applied
        // when handler message 1824 arrives, so nothing else runs here.
        String categoryId = intent.getStringExtra("categoryId");
        pendingCourseId = intent.getStringExtra("courseId");
        if(!TextUtils.isEmpty(categoryId)){
            pendingShowTag = showTag;
            SelectSubjectActivity.loadCourses(mContext, mHandler,categoryId);
            return;
        }

        // A pending App.jumpTab of 9528 forces that tag. applyHomeSelection's switch maps 9528 to
        // tab 5 and skips the saved default course for it.
        if (App.jumpTab==9528){
            showTag = 9528;
        }

        // Unlike onCreate, this check does not look at whether the tab list is empty.
        if (null != homeSelectCourse && !ListUtils.isEmpty(homeSelectCourse.getCourseList())) {
            applyDefaultSelection(showTag);
        } else {
            loadInterestCourses(showTag);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the resumed flag, the main services, App-held resources,
        // and the update download listener.
        super.onDestroy();
        isResumed = false;
        App.getInstance().stopMainServices();
        App.getInstance().releaseMainResources();
        Beta.unregisterDownloadListener();
    }


    /**
     * 绑定控件
     */
    private void bindViews() {

        // Must run before setupMainBar, switchFragment or selectBarTabs, which all use these
        // fields. mainMenuLayout and currentBarLayout are static, so the last created activity
        // owns them.
        mainMenuLayout = findViewById(R.id.main_menu);
        mainBarRecyclerView = findViewById(R.id.mainbar_rv);
        mainContentLayout = findViewById(R.id.main_content_fl);
        currentBarLayout = findViewById(R.id.offline_ll);
        // 为底部首页和我的设置监听事件，用于离线登录
        homeBarLayout = findViewById(R.id.main_homebar_ll);
        myBarLayout = findViewById(R.id.main_mybar_ll);
        homeBarLayout.setOnClickListener(this);
        myBarLayout.setOnClickListener(this);
    }

    /**
     * 设置主页底部菜单栏
     */
    public void setupMainBar(int showTag, boolean isMarquee, boolean isSizeLarge) {

        // A null list shows the generic error and leaves the bar as it was.
        if (mainBarList == null) {
            showUnknownError();
            return;
        }

        // The span count equals the tab count, so all tabs fit one row. GridLayoutManager rejects
        // a span count below 1, and applyHomeSelection calls this only with a non-empty list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MainActivity.this,
                mainBarList.size());

        mainBarRecyclerView.setLayoutManager(gridLayoutManager);
        RecyclerView.RecycledViewPool pool = mainBarRecyclerView.getRecycledViewPool();
        // Keeps up to 10 recycled views of view type 0 for the bar.
        pool.setMaxRecycledViews(0,10);
        mainBarRecyclerView.setRecycledViewPool(pool);
        // The adapter gets showTag as its initial selected type, plus the template id and the
        // marquee and size flags.
        mainBarAdapter = new MainBarAdapter(showTag, mContext, mainBarList, getTemplateId(), isMarquee,
                isSizeLarge);
        mainBarRecyclerView.setAdapter(mainBarAdapter);
        // Asks the server whether to show a red dot for the current category, using the fixed type
        // "8"; the reply is pushed into the adapter built above.
        loadRedDot(String.valueOf(homeSelectCourse.getCategoryId()), "8");//是否显示红点

        // A tap maps the clicked view's adapter position to its tab type and switches only if that
        // type differs from App.currentTab. A tap on the current tab does nothing.
        mainBarAdapter.setOnBarItemClickListener(new MainBarAdapter.OnBarItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int pos = mainBarRecyclerView.getChildAdapterPosition(view);
                if (App.currentTab !=  Integer.valueOf(mainBarList.get(pos).getType())) {
                    mainBarAdapter.setSelectedType(Integer.valueOf(mainBarList.get(pos).getType()));
                    switchFragment(Integer.valueOf(mainBarList.get(pos).getType()));
                }
            }

            // Scrolls the current content fragment's R.id.home_scrollview to the top; this expects
            // that view to exist in the shown fragment.
            @Override
            public void onScrollToTop(View view) {
                ((MyScrollView) getSupportFragmentManager().findFragmentById(R.id.main_content_fl).getView().findViewById(R.id.home_scrollview)).fullScroll(View.FOCUS_UP);//滑动至顶部
            }
        });
    }

    /**
     * Shows the generic unknown-error toast.
     */
    private void showUnknownError() {
        showToast(R.string.unknown_error);
    }

    /**
     * 首次进入主页，更新mainBar
     */
    public void setupMainBarDefault(int showTag) {
        // Builds the bar with no marquee and normal size.
        setupMainBar(showTag, false, false);
    }

    public MainBarAdapter getBarAdapter() {
        return mainBarAdapter;
    }


    /**
     * 课程默认选择逻辑
     * @param showTag
     * @param courseIdList
     */
    private void applyHomeSelection(int showTag, String courseIdList) {
        // Without any course, the user is sent to SelectExaminActivity. Nothing else is set up
        // here, including the tab bar.
        if (homeSelectCourse == null || ListUtils.isEmpty(homeSelectCourse.getCourseList())) {
            LogUtils.e("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            Intent intent = new Intent(mContext, SelectExaminActivity.class);
            startActivity(intent);
            return;
        }
        // The switched value is the fixed string "com.wellera". It matches neither case, so
        // the default branch runs and the bar comes from the template id.
        switch ("com.wellera") {
            case "cn.bkw_fire_control":
            case "com.prisavan_abuildingtfw": {
                //此包修改底部菜单为学习、精选、我的
                mainBarList.clear();
                mainBarList.add(new MainBarList(R.drawable.main_homebar_selector, "学习", 1));
                mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "精选", 4));
                mainBarList.add(new MainBarList(R.drawable.main_mybar_selector, "我的", 6));
                break;
            }
            default: {
                //根据模板不同来实现底部菜单切换
                switch (getTemplateId()) {
                    case 0:
                    default: {
                        //默认情况更新底部菜单
                        mainBarList = homeSelectCourse.getAppTabbarList();
                        break;
                    }
                    case 1: {
                        //学习、精选和我的
                        mainBarList.clear();
                        // Template 1 uses fixed tab types 1, 4 and 6.
                        mainBarList.add(new MainBarList(R.drawable.main_homebar_selector1, "学习", 1));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector1, "精选", 4));
                        mainBarList.add(new MainBarList(R.drawable.main_mybar_selector1, "我的", 6));
                        break;
                    }
                    case 3: {
                        //发现、学习、热卖和我的
                        mainBarList.clear();
                        // Template 3 uses fixed tab types 1, 15, 4 and 6.
                        mainBarList.add(new MainBarList(R.drawable.main_icon_find_selector, "发现", 1));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "学习", 15));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector, "热卖", 4));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_my_selector, "我的", 6));
                        break;
                    }
                    case 4: {
                        //首页,题库，我的
                        mainBarList.clear();
                        // Template 4 uses fixed tab types 1, 19 and 6.
                        mainBarList.add(new MainBarList(R.drawable.main_homebar_selector3, "首页", 1));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector, "题库", 19));
                        mainBarList.add(new MainBarList(R.drawable.main_mybar_selector3, "我的", 6));
                        break;
                    }
                }
                break;
            }
        }

        // Null only when the server list was taken and was absent. It refetches with tag 1 at most
        // twice, and loadInterestCourses calls back into this method when the response arrives.
        if (mainBarList == null){
            if (retryCount >= 2) {
                showToast(R.string.unknown_error);
                return;
            }
            loadInterestCourses(1);
            retryCount++;
            return;
        }

        // Resolves showTag to a type that exists in the bar. Example with types [1, 7, 6]: tag 1
        // becomes the first type (1), tag 6 is kept, and tag 5 is not found and falls back to 1.
        if (mainBarList.size() > 0) {//如果首页返回的table是ok的，就取返回路径的值
            if (showTag == 1) {
                showTag = Integer.parseInt(mainBarList.get(0).getType());//默认显示第一项首页。
            } else {
                // Becomes true only when the loop reaches the last entry without a match; an
                // earlier match breaks out first.
                boolean isFirstPage = false;//showTag不在底部菜单中时为true
                for (int i = 0; i < mainBarList.size(); i++) {
                    if (showTag == Integer.parseInt(mainBarList.get(i).getType())) {
                        break;
                    }
                    if (i == mainBarList.size() - 1) {
                        isFirstPage = true;
                    }
                }
                if (isFirstPage) {
                    showTag = Integer.parseInt(mainBarList.get(0).getType());//默认显示第一项首页。
                }
            }
            // The bar is built with the resolved tag as its selected type.
            setupMainBarDefault(showTag);
        } else {
            // An empty list shows an error, but course selection and the tab switch below still
            // run.
            showToast(R.string.unknown_error);
        }

        // Cached in App; the offline path of onCreate reads it back.
        App.getInstance().homeSelectCourse = homeSelectCourse;
        courseList = homeSelectCourse.getCourseList();
        int realIndex = 0;
        // An empty or "0" id picks the first course. Otherwise the first course with an equal id
        // wins, and an unmatched id also leaves index 0. Example: ids ["a","b"] with "b" give
        // index 1.
        if (TextUtils.isEmpty(courseIdList) || "0".equals(courseIdList)) {
            realIndex = 0;
        }else{
            for (int i = 0; i < courseList.size(); i++) {
                if (courseIdList.equals(courseList.get(i).getId())) {
                    realIndex = i;
                    break;
                }
            }
        }
        // selectedCourse and App.currentCourse both point to the chosen course.
        selectedCourse = App.getInstance().currentCourse = courseList.get(realIndex);

        // Same per-user preference file as appPreferences, read again here so a course saved since
        // onCreate is seen.
        String defaultCourseJson = mContext.getSharedPreferences("user_" + App.getUser(mContext).getUid(),
                Context.MODE_PRIVATE).getString("default_course", null);
        // 本地保存的默认课程仍在课程列表中时，优先选中该课程
        if (!TextUtils.isEmpty(defaultCourseJson) && showTag != 9528) {
            HomeSelectCourse.CourseListBean courseListBean = new Gson().fromJson(defaultCourseJson,
                    HomeSelectCourse.CourseListBean.class);
            for (HomeSelectCourse.CourseListBean listedCourse : homeSelectCourse.getCourseList()) {
                if (listedCourse.getId().equals(courseListBean.getId())) {
                    App.getInstance().currentCourse = courseListBean;
                    selectedCourse = courseListBean;
                    break;
                }
            }
        }

        // Most tags pass straight to switchFragment, 9528 becomes tab 5, and unknown tags fall
        // back to 1. switchFragment may still replace the tag with App.jumpTab.
        switch (showTag) {
            case 1://首页
            default: {
                switchFragment(1);
                break;
            }
            case 2: {//班级
                switchFragment(2);
                break;
            }
            case 3: {//免费直播课
                switchFragment(3);
                break;
            }
            case 19: {//题库
                switchFragment(19);
                break;
            }
            case 4: {//精品课程
                switchFragment(4);
                break;
            }
            case 5: {//我的班级
                switchFragment(5);
                break;
            }
            case 6: {//我的
                switchFragment(6);
                break;
            }
            case 9528: {
                switchFragment(5);//显示我的班级
                break;
            }
            case 7: {//直播
                switchFragment(7);
                break;
            }
            case 15: {//学习
                switchFragment(15);
                break;
            }
            case 8: {//我的提问
                switchFragment(8);
                break;
            }
            case 9: {//公开课列表
                switchFragment(9);
                break;
            }
        }

        // A jump saved in UserManager is handled only after the first tab is on screen.
        JumpParam param = UserManager.getInstance().getJumpParam(mContext);
        if (param != null) {
            JumpHandler.getInstance().handle(mContext, param);
        }
        //检测是否有广告弹窗
        if (isAdPending && !isDefaultPackage()) {
            if (App.adEnabled) {
                // An empty category id is sent when the category id is not positive; the course id
                // comes from the course chosen above.
                loadAdBanner(homeSelectCourse.getCategoryId() > 0 ? String.valueOf(homeSelectCourse.getCategoryId()) : "", selectedCourse.getId());
            }
        }
    }

    private void applyDefaultSelection(int showTag) {
        // "0" selects the first course unless a saved default course applies.
        applyHomeSelection(showTag, "0");
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message 1824 carries a HomeSelectCourse in obj. onNewIntent sets pendingShowTag just
        // before handing mHandler to SelectSubjectActivity.loadCourses. A null obj is ignored.
        switch (msg.what) {
            case 1824: {
                if (msg.obj != null) {
                    homeSelectCourse = (HomeSelectCourse) msg.obj;
                    // The whole selection is saved as JSON under "App_category" in the per-user
                    // preferences.
                    appPreferences.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();
                    // A parked tag is applied once with the parked course id and then cleared;
                    // otherwise the first tab and first course are shown.
                    if (pendingShowTag != -1) {
                        applyHomeSelection(pendingShowTag, pendingCourseId);
                        pendingShowTag = -1;
                        return;
                    }
                    applyDefaultSelection(1);
                }
                break;
            }
            default:{
                // Other message codes go to the base activity.
                super.handleMessage(msg);
                break;
            }
        }
    }

    /**
     * Fetches the user's chosen exam and its tabs with the session id, the uid and the market.
     * Only errcode 0 changes anything; any other code leaves state as it was and only hides the
     * loading indicator.
     */
    public void loadInterestCourses(int showTag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(mContext).getSessionid());
        params.put("uid", App.getUser(mContext).getUid());
        params.put("market", App.market);
        String url = App.baseUrl + "/exam/findUserInterestCourse";
        showLoading(false);
        HttpUtil.request(mContext, mTag, url, "【首页】第四步_获取首页顶部选择的考试及科目", params, response -> {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    JSONObject interestExam = jsonObject.optJSONObject("interestExam");
                    homeSelectCourse = new Gson().fromJson(interestExam.toString(), HomeSelectCourse.class);

                    // isShowUnit sits at the top level of the response, outside interestExam, so
                    // it is copied over by hand.
                    homeSelectCourse.setIsShowUnit(jsonObject.optInt("isShowUnit"));

                    //更新底部菜单栏信息
                    JSONArray appTabbarList = jsonObject.optJSONArray("appTabbarList");
                    // A non-empty top-level tab list replaces the one parsed from interestExam;
                    // otherwise that parsed list is kept.
                    if(appTabbarList != null && appTabbarList.length()>0){
                        // A new list is built instead of clearing the old one, so a list aliased
                        // from an earlier selection is left intact.
                        mainBarList = new ArrayList<>();
                        for(int i=0; i<appTabbarList.length(); i++){
                            mainBarList.add(new Gson().fromJson(appTabbarList.opt(i).toString(), MainBarList.class));
                        }
                        homeSelectCourse.setAppTabbarList(mainBarList);
                    }
                    //应用选择结果
                    mHandler.post(() -> applyDefaultSelection(showTag));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideLoading();
            showToast(R.string.network_error);
        });
    }

    /**
     * 检查该考试是否有班级，有则进入课程列表，否则弹窗提示
     */
    public void checkClassTabbar(final String categoryId) {
        // Asks whether the category has class features. Only errcode 0 with an "isShow" field
        // acts; otherwise App.jumpTab is left unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        String url = App.baseUrl + "/exam/findClassTabbar";
        showLoading(false);
        HttpUtil.request(mContext, mTag, url, "【首页】获取该考试是否有班级", params, response -> {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    if (jsonObject.has("isShow")) {
                        // With "1", a pending App.classCourse opens SelectSubjectActivity with
                        // just that course and is then cleared. Without one, only the jump is
                        // cancelled.
                        if (jsonObject.optString("isShow").equals("1")) {//有班级，跳转至课程列表
                            List<HomeSelectCourse.CourseListBean> list = new ArrayList<>();
                            if (App.classCourse != null) {
                                list.add(App.classCourse);
                                SelectSubjectActivity.start(mContext, list, categoryId, 0, -2);
                                App.classCourse = null;
                            } else {
                                App.jumpTab = -1;
                            }
                        } else {//无班级课程，弹窗
                            // Any other isShow value shows a dialog with a contact-support button
                            // and a dismiss button, and cancels the pending jump.
                            showAlertDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服", new CommonDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onClick(int which, View view) {
                                    // Opens the customer-service chat only when online. The uid
                                    // serves as both the sdk_token field and the chat identity,
                                    // along with the nickname and username.
                                    if (NetworkUtils.isConnected(MainActivity.this)) {
                                        String uid = App.getUser(mContext).getUid();
                                        Map<String, String> customFields = new HashMap<String, String>();
                                        customFields.put("sdk_token", uid);//传递用户唯一标识
                                        customFields.put("nick_name", App.getUser(mContext).getNickname()); //设置用户昵称
                                        customFields.put("cellphone", App.getUser(mContext).getUsername());
                                        customFields.put("description", "用户");
                                        UdeskConfig.Builder builder = new UdeskConfig.Builder();
                                        builder.setdefaultUserInfo(customFields);
                                        UdeskSDKManager.getInstance().entryChat(mContext, builder.build(), uid);
                                    } else {
                                        hideLoading();
                                        showToast(R.string.network_error);
                                    }
                                }
                            }, "我知道了", new CommonDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onClick(int which, View view) {
                                    // The second button only hides the loading indicator.
                                    hideLoading();
                                }
                            });
                            App.jumpTab = -1;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideLoading();
            showToast(R.string.network_error);
        });

    }

    //判断是否显示红点
    public void loadRedDot(String categoryId, String iBarId) {
        // Same endpoint as checkClassTabbar, with uid, session and a type added. Only "redDot"
        // equal to "1" turns the dot on; a missing field or any other value turns it off.
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        params.put("type", iBarId);
        params.put("uid", App.getUser(mContext).getUid());
        params.put("sessionid", App.getUser(mContext).getSessionid());
        String url = App.baseUrl + "/exam/findClassTabbar";
        showLoading(false);
        HttpUtil.request(mContext, mTag, url, "【首页】获取该考试是否有班级", params, response -> {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    if (jsonObject.has("redDot")) {
                        if ("1".equals(jsonObject.optString("redDot"))) {
                            hasRedDot = true;
                        } else {
                            hasRedDot = false;
                        }
                    } else {//tips:如果没有此字段，不显示红点
                        hasRedDot = false;
                    }

                    // Skipped when no adapter exists yet.
                    if (mainBarAdapter != null) {
                        mainBarAdapter.setRedDot(hasRedDot);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideLoading();
            showToast(R.string.network_error);
        });

    }


    /**
     * 根据showtag切换tab
     */
    public void switchFragment(int showTag) {
        // A pending App.jumpTab overrides the requested tab, and 9528 maps to tab 5. Example:
        // jumpTab 4 with showTag 1 shows tab 4, then the bar is rebuilt with 4 selected and
        // jumpTab goes back to -1.
        if (App.jumpTab != -1) {
            showTag = App.jumpTab;
        }

        if (App.jumpTab == 9528) {
            showTag = 5;//跳转至我的班级
        }

        // Each call builds a new fragment and replaces the content; earlier fragment instances are
        // not reused.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        switch (showTag) {
            case 1: {//首页
                // Each case records its tab in App.currentTab except case 3, which keeps the
                // previous tab so onBackPressed can return to it.
                App.currentTab = 1;
                // Institute builds use HomeFragmentTwo with no course arguments.
                if(isInstituteApp()){
                    HomeFragmentTwo fragment = new HomeFragmentTwo();
                    transaction.replace(R.id.main_content_fl, fragment);
                    break;
                }

                // Only the template 1 and default home fragments receive the selected course;
                // templates 3 and 4 get no arguments.
                Bundle bundle = new Bundle();
                bundle.putSerializable("courseListBean", selectedCourse);
                if (getTemplateId() == 1) {
                    moduleHomeFragment = new ModuleHomeFragment1();
                    moduleHomeFragment.setArguments(bundle);
                    transaction.replace(R.id.main_content_fl, moduleHomeFragment);
                } else if (getTemplateId() == 3) {
                    FindFragment fragment = new FindFragment();
                    transaction.replace(R.id.main_content_fl, fragment);
                } else if (getTemplateId() == 4){
                    HomeFragmentTwo fragment = new HomeFragmentTwo();
                    transaction.replace(R.id.main_content_fl, fragment);
                } else {
                    homeFragment = new HomeFragment();
                    homeFragment.setArguments(bundle);
                    transaction.replace(R.id.main_content_fl, homeFragment);
                }

                //更新底部菜单选中状态
                if (isOffline) {
                    selectBarTabs(R.id.main_homebar_ll, R.id.main_homebar_iv, R.id.main_homebar_tv);
                }
                break;
            }
            case 2: {//班级
                App.currentTab = 2;
                classFragment = new ClassFragment();
                Bundle bundle = new Bundle();
                // "isClass" comes from getIntent(), and onNewIntent does not replace that intent.
                bundle.putInt("isClass", getIntent().getIntExtra("isClass", 0));
                classFragment.setArguments(bundle);
                transaction.replace(R.id.main_content_fl, classFragment);

                break;
            }
            case 3: {//免费直播课
                // Tab 3 hides the main menu; isFreeBarShown lets the back key bring it back.
                isFreeBarShown = true;
                mainMenuLayout.setVisibility(View.GONE);

                freeCollarFragment = new FreeCollarFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFreeBar", true);
                freeCollarFragment.setArguments(bundle);
                transaction.replace(R.id.main_content_fl, freeCollarFragment);

                break;
            }
            case 19: {//题库碎片
                App.currentTab = 19;
                QuestionBankFragment queBankFragment = new QuestionBankFragment();
                transaction.replace(R.id.main_content_fl, queBankFragment);
                break;
            }
            case 4: {//精选
                App.currentTab = 4;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFreeBar", false);
                // App.jumpCourseId is consumed once and reset to -1. The template 3 fragment
                // receives no bundle, so the id is not passed to it.
                if (App.jumpCourseId != -1) {
                    bundle.putInt("courseId", App.jumpCourseId);
                    App.jumpCourseId = -1;
                }
                if (getTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(bundle);
                    transaction.replace(R.id.main_content_fl, featuredCourseOneFragment);
                } else if (getTemplateId() == 3){
                    FeaturedCourseTowFragment featuredCourseTowFragment = new FeaturedCourseTowFragment();
                    transaction.replace(R.id.main_content_fl, featuredCourseTowFragment);
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundle);
                    transaction.replace(R.id.main_content_fl, featuredCourseFragment);
                }
                break;
            }
            case 5: {//我的班级
                App.currentTab = 5;
                myClassFragment = new MyClassFragment();
                transaction.replace(R.id.main_content_fl, myClassFragment);
                break;
            }
            case 6: {//我的
                App.currentTab = 6;
                // Institute builds use MyBKTKFragment for the "my" tab, whatever the template.
                if (isInstituteApp()) {
                    MyBKTKFragment myBkTkFragment = new MyBKTKFragment();
                    transaction.replace(R.id.main_content_fl, myBkTkFragment);
                    break;
                }
                if (getTemplateId() == 1) {
                    mineFragment = new MineFragment();
                    transaction.replace(R.id.main_content_fl, mineFragment);
                } else if(getTemplateId() == 3){
                    MTowMineFragment mineFragment = new MTowMineFragment();
                    transaction.replace(R.id.main_content_fl, mineFragment);
                } else if (getTemplateId() == 4) {
                    MyBKTKFragment myBkTkFragment = new MyBKTKFragment();
                    transaction.replace(R.id.main_content_fl, myBkTkFragment);
                }else {
                    myFragment = new MyFragment();
                    transaction.replace(R.id.main_content_fl, myFragment);
                }
                if (isOffline) {
                    selectBarTabs(R.id.main_mybar_ll, R.id.main_mybar_iv, R.id.main_mybar_tv);
                }
                break;
            }
            case 7: {//直播
                App.currentTab = 7;
                LiveFragmentNew lfn = new LiveFragmentNew();
                transaction.replace(R.id.main_content_fl, lfn);
                break;
            }
            case 8: {//我的提问
                App.currentTab = 8;
                // Created through its factory with false.
                MyQuestionsFragment mqf = MyQuestionsFragment.newInstance(false);
                transaction.replace(R.id.main_content_fl, mqf);
                break;
            }
            case 9: {//公开课列表
                App.currentTab = 9;
                PublicClassFragment publicClassFragment = new PublicClassFragment();
                transaction.replace(R.id.main_content_fl, publicClassFragment);
                break;
            }
            case 15: {//学习
                App.currentTab = 15;
                StudyFragment studyFragment = new StudyFragment();
                transaction.replace(R.id.main_content_fl, studyFragment);
                break;
            }

        }
        // Allows committing after the state has been saved, where commit() would throw; that state
        // may then be lost. A tag with no case commits an empty transaction and leaves the content
        // as it was.
        transaction.commitAllowingStateLoss();

        //内容视图变化需要同步到底部栏
        if (App.jumpTab != -1) {
            setupMainBarDefault(App.jumpTab);
            App.jumpTab = -1;
        }

    }

    private LinearLayout currentSelectBarLayout;
    private ImageView currentSelectBarIcon;
    private TextView currentSelectBarText;

    /**
     * 选中底部碎片菜单
     */
    public void selectBarTabs(int barLayoutid, int barIconid, int barTextid) {
        // Deselects the previous trio before selecting the new one, so only one offline bar item
        // is highlighted. The ids must exist in the layout, since findViewById returns null
        // otherwise.
        if (currentSelectBarLayout != null) {
            currentSelectBarLayout.setSelected(false);
        }
        if (currentSelectBarIcon != null) {
            currentSelectBarIcon.setSelected(false);
        }
        if (currentSelectBarText != null) {
            currentSelectBarText.setSelected(false);
        }
        currentSelectBarLayout = (LinearLayout) findViewById(barLayoutid);
        currentSelectBarIcon = (ImageView) findViewById(barIconid);
        currentSelectBarText = (TextView) findViewById(barTextid);
        currentSelectBarLayout.setSelected(true);
        currentSelectBarIcon.setSelected(true);
        currentSelectBarText.setSelected(true);
    }

    @Override
    public void onClick(View v) {

        // Only the two offline bar items are registered to this listener.
        switch (v.getId()) {
            case R.id.main_homebar_ll: {
                switchFragment(1);
                break;
            }
            case R.id.main_mybar_ll: {
                switchFragment(6);
                break;
            }
        }
    }


    /**
     * 再次返回，退出应用
     */
    @Override
    public void onBackPressed() {
        // While tab 3 is shown, back restores the menu and the current tab's highlight and content
        // instead of exiting.
        if (isFreeBarShown) {
            isFreeBarShown = false;
            mainBarAdapter.setSelectedType(App.currentTab);
            mainMenuLayout.setVisibility(View.VISIBLE);
            switchFragment(App.currentTab);
            return;
        }
        // A second press within 2000 ms exits. Example: presses at t and t+1500 exit; a second
        // press at t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            CustomToast.create(getApplicationContext(), "再按一次退出程序", 0).show();
            lastBackPressTime = System.currentTimeMillis();//首次点击返回键，记录时间
        } else {
            // Exit order: notify UserManager, finish through super, release the video-on-demand
            // SDK, then let App exit and clean up.
            UserManager.getInstance().onAppExit(mContext);

            super.onBackPressed();
            VodSite.release();
            App.exitApp();
            AppCleaner.clean();
        }

    }

    @Override
    public void checkPermissions() {
        // Requests the app's permissions with request code 0 when they are not all granted.
        super.checkPermissions();
        if (!PermissionUtils.hasPermissions(this, true)) {
            PermissionUtils.requestPermissions(this, 0);
        }

    }


    /**
     * 获取首页弹窗广告
     *
     * @param categoryId
     * @param courseId
     */
    private void loadAdBanner(String categoryId, String courseId) {
        // Requests the "modalBanner" ad list for the market and category. courseid is added only
        // when non-empty; only errcode 0 parses the full response into ADMData.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "modalBanner");//广告位置type：模态框
        params.put("market", App.market);
        params.put("categoryid", categoryId);
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseid", courseId);
        }
        String url = App.baseUrl + "/userInfo/getAdList";
        showLoading(false);
        HttpUtil.request(mContext, mTag, url, "【首页】获取广告列表", params, response -> {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                if (errcode == 0) {
                    ADMData admData = new Gson().fromJson(response, ADMData.class);
                    if(admData != null){
                        showAdBanner(admData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            hideLoading();
            onRequestError();

        });

    }

    @Override
    public void onResume() {
        // Handles a jump left by other screens. 9527 checks class features for App.jumpCategory
        // and leaves jumpTab set; 9528 is left for onNewIntent; any other value switches tabs, and
        // switchFragment uses and clears jumpTab.
        super.onResume();
        isResumed = true;
        if (App.jumpTab != -1) {
            if (App.jumpTab == 9527) {
                if (App.jumpCategory != null && App.jumpCategory.getCategoryId() != null) {
                    checkClassTabbar(App.jumpCategory.getCategoryId());
                }
            }else if (App.jumpTab == 9528) {
                return;
            }else {
                switchFragment(App.jumpTab);
                App.jumpTab = -1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Only the first ad is considered. It shows only when its course id is non-empty and equals
     * App.currentCourse's id, and only then is isAdPending cleared.
     */
    private void showAdBanner(ADMData admData) {
        // 广告关联的课程与当前课程一致时才弹窗
        if (admData != null  && admData.getList().size() > 0 ) {
            ADMData.ListBean banner = admData.getList().get(0);
            if( banner != null && App.getInstance().currentCourse != null ){
                if(!banner.isEmptyCourseid() && TextUtils.equals(banner.getCourseid(), App.getInstance().currentCourse.getId())){
                    ViewPagerBanner bannerData = new ViewPagerBanner();
                    bannerData.setUrlType(banner.getUrlType());
                    // The ad's image URL fills both the image link and the image fields.
                    bannerData.setImgLink(banner.getImg());
                    bannerData.setImg(banner.getImg());
                    bannerData.setLink(banner.getLink());
                    bannerData.setId(banner.getId());
                    bannerData.setPosition(banner.getPosition());
                    // The ad type and module are copied only when an app page is present.
                    if(banner.getAppPage() != null){
                        bannerData.setAppPage(banner.getAppPage().getAdType(), banner.getAppPage().getModule());
                    }
                    bannerData.setTitle(banner.getTitle());
                    bannerData.setCourseid(banner.getCourseid());
                    if (mContext != null) {
                        AdDialog adDialog = new AdDialog(this, bannerData);
                        adDialog.show();
                    }
                    isAdPending = false;
                }
            }
        }

    }

    /**
     * 显示开启通知的弹窗
     */
    public void showNotificationDialog() {
        // A full-width, centred dialog on a transparent background that back and outside touches
        // cannot dismiss, so only its two buttons close it; their listeners receive this activity
        // and the dialog.
        final Dialog dialog = new Dialog(mContext);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // A window feature must be requested before setContentView, which runs at the end of
            // this method.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_notification_msg, null);
        view.findViewById(R.id.close_iv).setOnClickListener(new NotificationCloseListener(this, dialog));

        View goBtn = view.findViewById(R.id.btn_go);
        goBtn.setSelected(true);
        goBtn.setOnClickListener(new NotificationGoListener(this, dialog));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Holds the last reported notification state, "0", "1" or empty. Traced: system enabled
        // with "0" reports "1"; disabled with "1" reports "0"; every other pair, including empty,
        // reports nothing. Reporting goes through homeFragment, which only the default-template
        // home tab creates.
        String isOpenNoticeAuthority = sharedPreferences.getString("isOpenNoticeAuthority", "");
        //isOpenNoticeAuthority保存上次通知状态，状态变化时更新
        if (areNotificationsEnabled(this) && !TextUtils.isEmpty(isOpenNoticeAuthority)) {
            if ("0".equals(isOpenNoticeAuthority)) {
                homeFragment.updateNoticeAuthority("1");
            }

        } else {
            if ("1".equals(isOpenNoticeAuthority)) {
                homeFragment.updateNoticeAuthority("0");
            }
        }
        dialog.setContentView(view);
        dialog.show();
    }

     final void onNotificationDismiss(Dialog dialog, View view) {
        // Closing also records the dismissal with UserManager.
        dialog.dismiss();
        UserManager.getInstance().onNotificationClosed(mContext);
    }

     final void openNotificationSettings(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        // Android 8.0+ opens the app's notification settings by package; 5.0 to 7.1 use the same
        // action with package and uid extras; older versions open the app details page. The
        // new-task flag starts the screen in its own task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 判断是否是开通了通知
     *
     * @param context
     * @return
     */
    public boolean areNotificationsEnabled(Context context) {
        // Any exception while asking the system counts as disabled.
        boolean enabled = true;
        try {
            enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
        return enabled;
    }

    /**
     * 首页模版布局
     */
    public int getTemplateId() {
        // A null selection is replaced by an empty one with template 0, so homeSelectCourse is
        // non-null after this call. Institute builds force 4 and cloud builds force 3; with the
        // fixed package string, a non-null selection keeps its server template id.
        if(homeSelectCourse == null){
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setTemplateId(0);
        }else if(isInstituteApp()){
            homeSelectCourse.setTemplateId(4);
        }else if(isCloudApp()){
            homeSelectCourse.setTemplateId(3);

        }

        return homeSelectCourse.getTemplateId();
    }

    /**
     * 是否为默认包
     *
     * @return
     */
    public static boolean isDefaultPackage() {
        // Compares the fixed package string with itself, so it returns true.
        return "com.wellera".equals("com.wellera");
    }


    /**
     * 使用模板4的包
     *
     * @return 是否为机构app
     */
    public static boolean isInstituteApp() {
        // None of the cases equal "com.wellera", so this returns false; the same holds for
        // isCloudApp and isTfkingApp below.
        switch ("com.wellera") {
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_cpa":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_securities":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_account_sub":
            case "cn.bkw_Junior_accountant":
                return true;
            default:
                return false;
        }
    }

    /**
     * 使用模板3的包
     *
     * @return 是否为云课app
     */
    public static boolean isCloudApp() {
        // With no matching case, execution falls through to return false.
        switch ("com.wellera") {
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_futures":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_registaccountant":
            case "cn.yutk_fire":
                return true;
        }
        return false;
    }

    /**
     * tfking系列包名
     *
     * @return
     */
    public static boolean isTfkingApp() {
        // With the fixed package string no case matches, so this returns false.
        switch ("com.wellera") {
            case "com.tfking_fund":
            case "com.tfking_erjian":
            case "com.tfking_health":
            case "com.tfking_maccounting":
            case "com.tfking_junioraccountant":
            case "com.tfking_meconomist":
            case "com.tfking_teacher":
            case "com.tfking_futures":
            case "com.tfking_institute":
            case "com.tfking_bankrecruit":
            case "com.tfking_securities":
            case "com.tfking_bank":
            case "com.cqwgquestionbank_firetfw":
            case "com.prisavan_abuildingtfw":
            case "com.prisavan_registaccountanttfw":
                return true;
            default:
                return false;
        }
    }

    public static boolean isDisabledBuild() {
        // Only a default branch exists, so this returns false.
        switch ("com.wellera") {
            default:
                return false;
        }
    }

    /**
     * 上报gio绑定信息
     */
    private void sendGioBinding() {
        // Sends device id, uid, package, market, visitor flag and platform "2" to the server; the
        // response is ignored, and errors go to onRequestError.
        HashMap<String, String> params = new HashMap<String, String>(8);
        params.put("phone_uuid", App.getPhoneUuid(mContext));
        params.put("userid", App.getUser(mContext).getUid());
        params.put("package_name", "com.wellera");
        params.put("market", App.market);
        params.put("is_visitor", App.isVisitor ? "1" : "0");
        params.put("platform", "2");
        String url = App.baseUrl + "/index/addGIOMsg";
        HttpUtil.request(mContext, mTag, url, "添加gio绑定信息", params, response -> {}, error -> onRequestError());
    }

}
