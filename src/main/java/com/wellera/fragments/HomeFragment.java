/*
 * Builds the home screen for the current course: course tabs, a top banner pager, a middle ad
 * pager, module icons, scrolling notices, free-audition videos, hot papers and an expandable
 * chapter list with know points. onCreateView inflates the layout and runs initViews, then
 * reloadCourse fans out through loadAll into four requests. The index data comes back through
 * parseIndexData; every other response arrives in onJsonResponse and is told apart by the request
 * type number passed to sendRequest. Banner and hot-paper results are handed to onHandlerMessage
 * before they are drawn. Chapter expansion chains requests: loadKnowPoints records chapterIndex,
 * its reply triggers loadKnowPointAnalysis, and both depend on selectedCourse already being set.
 */
package com.wellera.fragments;

import app.adapter.ChapterExpandableAdapter;
import app.adapter.ChildIndicatorAdapter;
import app.adapter.FragmentTabAdapter;
import app.adapter.FreeVideoAdapter;
import app.adapter.HotPaperListAdapter;
import app.adapter.IconAdapter;
import dialog.ActionDialog;
import com.wellera.settings.AppSettings;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BJYFreeListeningPlayActivity;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.MyCouponActivity;
import com.wellera.activities.SelectSubjectActivity;
import com.wellera.bean.ADMData;
import com.wellera.bean.AppGZHInfo;
import com.wellera.bean.ChapterUnti;
import com.wellera.bean.FreeVideoList;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.HotPaper;
import com.wellera.bean.JumpParam;
import com.wellera.bean.KnowPoint;
import com.wellera.bean.Model;
import com.wellera.bean.ScrollInfo;
import com.wellera.bean.ShuatiAnalysisData;
import com.wellera.bean.TryVideo;
import com.wellera.bean.ViewPagerBanner;
import com.wellera.fragments.BaseFragment;
import com.wellera.fragments.IconPageFragment;
import com.wellera.fragments.WxHelper;
import com.wellera.tools.ViewPagerAdapter.MyViewPager;
import com.wellera.utils.ChapterPracticeLauncher;
import com.wellera.utils.CourseNavigator;
import com.wellera.utils.DensityUtils;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PageJumper;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.TryLoginDialog;
import com.wellera.view.ModifyTabLayout;
import com.wellera.view.MyExpandableList;
import com.wellera.view.MyRecycleView;
import com.wellera.view.ScrrollTextView;
import com.wellera.view.ViewPagerIndicator;
import com.wellera.view.ViewPagerIndicatorADM;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for three sources: know-point taps from ChapterExpandableAdapter, taps on
 * the views registered in initViews, and group expansion in the chapter list, which it uses to
 * keep only one chapter open.
 */
public class HomeFragment extends BaseFragment implements
        ChapterExpandableAdapter.OnKnowPointClickListener, View.OnClickListener,
        ExpandableListView.OnGroupExpandListener {

    private ModifyTabLayout courseTabLayout;
    /**
     * These text views are bound in initViews; parseIndexData later fills timeText with the exam
     * day count and dayUnitText with its unit.
     */
    public TextView titleText, prefixText, timeText, dayUnitText;
    /**
     * Course whose id is sent by the know-point, analysis and training requests. It is first read
     * from the arguments, replaced by App currentCourse in initViews, and replaced again whenever
     * a course tab is picked.
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    private RecyclerView pageIndicatorRecycler, iconRecycler;
    private MyRecycleView freeAuditionRecycler;
    private TextView moreCourseText;
    /**
     * Slices of modules filled by initModulePagers: indices 0 to 4, 5 to 9, and 10 onward, one
     * list per icon page.
     */
    private List<Model> firstRowModules, secondRowModules, thirdRowModules;
    private IconPageFragment iconFragment;
    private ViewPager iconPager;
    private List<Model> modules;
    private IconAdapter iconAdapter;
    private List<Fragment> pageFragments;
    private ImageView wechatIcon, customerServiceIcon;
    /**
     * scrollInfos and tryVideos are reassigned only when the index response carries the matching
     * array, so a reply without one leaves the previous list in place.
     */
    private List<ScrollInfo> scrollInfos;
    private List<TryVideo> tryVideos;
    private FreeVideoList freeVideoList;
    private List<HotPaper> hotPapers;
    private Context activityContext;
    public static int instanceCount = 0;

    private View rootView;

    private MyViewPager bannerPager;
    private FrameLayout bannerContainer;

    private MyExpandableList chapterList;
    private ChapterExpandableAdapter chapterAdapter;
    /**
     * The adapter is built around this same list object, so onJsonResponse clears and refills it
     * in place instead of replacing it.
     */
    private ArrayList<ChapterUnti> chapters = new ArrayList<>();
    /**
     * One list reused for whichever chapter was loaded last; onKnowPointClick indexes into it by
     * child position.
     */
    private ArrayList<KnowPoint> knowPoints = new ArrayList<>();

    private ViewPagerIndicator bannerIndicator;
    private ViewPagerIndicatorADM adIndicator;

    private LinearLayout notificationLayout, unitEmptyLayout, freeAuditionContainer;
    private ScrrollTextView scrollTextView;
    private ChapterUnti selectedChapter;
    /**
     * chapterIndex is the group whose know points were last requested, and the type 2 response
     * writes into that chapter. bannerAdapterAttached counts banner indicator initialisations, so
     * init runs only on the first render.
     */
    private int chapterIndex, bannerAdapterAttached;
    private String trainingTag;
    private FrameLayout adContainer;
    private MyViewPager adPager;

    /**
     * Static and reassigned on every onCreateView, so it always points to the activity of the
     * instance created most recently.
     */
    private static MainActivity mainActivity;
    private ArrayList<ViewPagerBanner> banners = new ArrayList<>();
    private HotPaperListAdapter hotPaperAdapter;
    private VpSwipeRefreshLayout refreshLayout;
    private RelativeLayout networkErrorLayout;
    private RelativeLayout titleBar;
    /**
     * Per-account preferences; onCreateView names the file "user_" plus the uid, so flags such as
     * isNewRegister are kept separately for each account.
     */
    private PrefsHelper prefs;
    private PrefsHelper.PrefsEditor prefsEditor;
    /**
     * newUserCouponUrl and isShowGzhModal are copied from the index response; gzhInfo is filled by
     * the type 337009 response and read by the dialogs and by onResume.
     */
    private String newUserCouponUrl;
    private String isShowGzhModal;
    private AppGZHInfo gzhInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root takes no layout parameters from the container.
        rootView = inflater.inflate(R.layout.modlue_home_fragment_layout1, null, false);
        activityContext = getActivity();
        mainActivity = (MainActivity) getActivity();
        String prefsName = "user_" + App.getAccount(mainActivity).getUid();
        prefs = new PrefsHelper(activityContext, prefsName, 0);
        prefsEditor = prefs.edit();
        // An account with an empty username marks App.hasUpdate as true the first time and stores
        // that as isTryLogin. onFreeVideoClick later reads the same flag and shows the try-login
        // dialog instead of playing a video.
        if (!App.hasUpdate && TextUtils.isEmpty(App.getAccount(mainActivity).getUsername())) {
            App.hasUpdate = true;
            prefsEditor.putBoolean("isTryLogin", App.hasUpdate);
            prefsEditor.apply();
        }
        // Started before the views exist; its reply only sets gzhInfo and touches no view.
        loadGzhInfo();
        // initViews overwrites this value with App currentCourse, so the argument matters only if
        // code runs in between.
        selectedCourse = getArguments() == null ? null : (HomeSelectCourse.CourseListBean) getArguments().getSerializable("courseListBean");
        initViews();
        // Without a current course nothing is requested, and every section keeps its initial
        // layout state.
        if (App.getInstance().currentCourse != null) {
            reloadCourse(App.getInstance().currentCourse.getId());
        }
        return rootView;
    }

    /**
     * Public entry that reloads every section and shows the loading indicator; tab selection, the
     * offline retry button and onCreateView all use it.
     */
    public void reloadCourse(String course) {
        loadAll(true, course);
    }

    /**
     * The four requests are independent and each updates its own section, so their replies can
     * arrive in any order.
     */
    private void loadAll(boolean isShowLoading, String course) {
        loadIndexData(course, isShowLoading);
        loadHotPapers(course);
        loadFreeVideos(course);
        loadChapters(course);
    }

    /**
     * parseIndexData calls this with true on success; onRequestError calls it with false, so any
     * failed sendRequest request swaps the whole page for the network-error layout.
     */
    private void showContent(boolean show) {
        if (show) {
            refreshLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With more than five modules the icons go into a paged ViewPager with five per page;
     * otherwise they go into a single five-column grid. For example, 7 modules give two pages of 5
     * and 2, while 4 modules give one grid row. The icon adapter is attached to iconRecycler in
     * both cases, even when that view is hidden.
     */
    private void renderModules() {
        if (modules != null && modules.size() > 0) {
            if (modules.size() > 5) {//复数个页面
                iconRecycler.setVisibility(View.GONE);
                iconPager.setVisibility(View.VISIBLE);
                initModulePagers();
                pageIndicatorRecycler.setVisibility(View.VISIBLE);
            } else {//单个页面
                iconRecycler.setVisibility(View.VISIBLE);
                iconPager.setVisibility(View.GONE);
                pageIndicatorRecycler.setVisibility(View.GONE);
                GridLayoutManager manager = new GridLayoutManager(activityContext, 5);
                manager.setOrientation(RecyclerView.VERTICAL);
                iconRecycler.setLayoutManager(manager);
            }
            iconAdapter = new IconAdapter(modules);
            iconRecycler.setAdapter(iconAdapter);
            iconAdapter.notifyDataSetChanged();
            iconAdapter.setItemClickListener(new IconAdapter.IconItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A module with a push whose isUrl is anything but "-1" is opened through
                    // PageJumper using the push's string form. A module with no push, or with
                    // isUrl "-1", goes to CourseNavigator by module and title.
                    if (modules != null && modules.get(position) != null) {
                        if (modules.get(position).getPush() != null &&
                                !"-1".equals(modules.get(position).getPush().getIsUrl())) {//跳转到链接
                            PageJumper.getInstance().jump(activityContext, new JumpParam().setGtPush(modules.get(position).getPush().toString()));
                        } else {
                            new CourseNavigator(modules.get(position).getModule(), modules.get(position).getTitle(), mainActivity).openTarget();
                        }
                    }
                }

                @Override
                public void onViewClick(View view) {

                }
            });
        }
        // The notice bar appears only when there is at least one scroll entry, and the scroller is
        // restarted on every render.
        if (scrollInfos != null && scrollInfos.size() > 0) {
            notificationLayout.setVisibility(View.VISIBLE);
            scrollTextView.setList(scrollInfos);
            scrollTextView.start();
        } else {
            notificationLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        courseTabLayout = (ModifyTabLayout) rootView.findViewById(R.id.tb_home);
        // The underline is sized in dp and converted to pixels, so it looks the same size across
        // screen densities.
        courseTabLayout.setBottomLineWidth(DensityUtils.dpToPx(activityContext, 20));
        courseTabLayout.setBottomLineHeight(DensityUtils.dpToPx(activityContext, 6));
        courseTabLayout.setBottomLineHeightBgResId(R.color.g4f4fad);
        courseTabLayout.setmTextColorSelectId(R.color.g4f4fad);
        courseTabLayout.setBottomLineHeightBgResId(R.mipmap.lujing);
        // The full screen width is passed to the tab layout to lay out its tabs.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        courseTabLayout.setupTabs(false, screenWidth);
        // Tabs are created from the full titles, then each tab's text is replaced with the short
        // title, so the short title is what the user sees.
        List<CharSequence> titles = new ArrayList<>();
        List<HomeSelectCourse.CourseListBean> list = App.getInstance().homeCourses.getCourseList();
        for (int i = 0; i < list.size(); i++) {
            titles.add(list.get(i).getTitle());
        }
        courseTabLayout.setTabTitles(titles, 0);
        for (int i = 0; i < list.size(); i++) {
            courseTabLayout.getTab(i).setText(list.get(i).getShortTitle());
        }
        // Selects the tab whose id matches the current course and falls back to the first tab when
        // none matches. With three courses and a match at index 2, the match check wins before the
        // fallback check runs. With no match, index 2 fails the match and then selects 0. An empty
        // list selects nothing.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(App.getInstance().currentCourse.getId())) {
                courseTabLayout.setCurrentItem(i);
                break;
            }
            if (i + 1 >= list.size()) {
                courseTabLayout.setCurrentItem(0);
                break;
            }
        }
        courseTabLayout.setOnTabLayoutItemSelectListener(new ModifyTabLayout.OnTabItemSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Switching course while offline only shows a toast; selectedCourse and the loaded
                // data stay as they were.
                if (NetworkUtils.isConnected(activityContext)) {
                    HomeSelectCourse.CourseListBean bean = App.getInstance().homeCourses.getCourseList().get(position);
                    selectedCourse = bean;
                    selectCourse(bean);
                } else {
                    showToast(R.string.network_error);
                }
            }
        });

        iconPager = rootView.findViewById(R.id.icon_vp);
        pageIndicatorRecycler = (RecyclerView) rootView.findViewById(R.id.cr_rv);
        wechatIcon = rootView.findViewById(R.id.wx_iv);
        wechatIcon.setOnClickListener(this);
        moreCourseText = (TextView) rootView.findViewById(R.id.more_course_tv);
        moreCourseText.setOnClickListener(this);
        refreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        customerServiceIcon = (ImageView) rootView.findViewById(R.id.customer_service_iv);
        prefixText = (TextView) rootView.findViewById(R.id.text_tv);
        timeText = (TextView) rootView.findViewById(R.id.time_tv);
        titleText = (TextView) rootView.findViewById(R.id.title_tv);
        titleText.setOnClickListener(this);
        iconRecycler = (RecyclerView) rootView.findViewById(R.id.icon_rv);
        dayUnitText = (TextView) rootView.findViewById(R.id.tian);
        freeAuditionRecycler = rootView.findViewById(R.id.free_audition_rv);
        freeAuditionContainer = (LinearLayout) rootView.findViewById(R.id.free_audition_container);
        // Free-audition videos use a two-column grid, and nested scrolling is turned off so the
        // grid scrolls with the outer swipe container.
        freeAuditionRecycler.setLayoutManager(new GridLayoutManager(activityContext, 2));
        freeAuditionRecycler.setNestedScrollingEnabled(false);
        chapterList = (MyExpandableList) rootView.findViewById(R.id.eList);
        chapterList.setOnGroupExpandListener(this);
        chapterList.setDividerHeight(0);
        // The adapter receives the shared chapters list plus this fragment.
        chapterAdapter = new ChapterExpandableAdapter(activityContext, this, chapters,
                0, 1);
        chapterList.setAdapter(chapterAdapter);
        chapterAdapter.setOnKnowPointClickListener(this);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar_rl);
        bannerContainer = (FrameLayout) rootView.findViewById(R.id.homepage_fl);
        adContainer = (FrameLayout) rootView.findViewById(R.id.homepage_fl_adm);
        bannerPager = (MyViewPager) rootView.findViewById(R.id.homepage_vp);
        adPager = (MyViewPager) rootView.findViewById(R.id.homepage_vp_adm);
        notificationLayout = (LinearLayout) rootView.findViewById(R.id.home_notification);
        bannerIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.viewPagerIndicator);
        adIndicator = (ViewPagerIndicatorADM) rootView.findViewById(R.id.viewPagerIndicator_adm);
        scrollTextView = (ScrrollTextView) rootView.findViewById(R.id.text_scroll_stv);
        hotPaperAdapter = new HotPaperListAdapter();
        ((ListView) rootView.findViewById(R.id.hot_paper_lv)).setAdapter(hotPaperAdapter);
        unitEmptyLayout = rootView.findViewById(R.id.hot_paper_ll);
        customerServiceIcon.setOnClickListener(this);
        // A swipe goes through onRefresh, which waits one second before reloading.
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        // This assignment replaces the course taken from the fragment arguments.
        selectedCourse = App.getInstance().currentCourse;
        String title = App.getInstance().homeCourses.getExamTitle();
        titleText.setText(title);
        prefixText.setText("距离最近一次考试还有 ");
        networkErrorLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // When autoLogin is set, ads are fetched fresh for the category. Otherwise the ads cached
        // in App adData are reused. renderAds clears autoLogin once a non-empty list is shown, so
        // later instances take the cached path. If the cache is null, the container's visibility
        // is left untouched.
        if (App.autoLogin) {
            if (App.getInstance().homeCourses != null) {
                adContainer.setVisibility(View.VISIBLE);
                loadAds(App.getInstance().homeCourses.getCategoryId() + "");
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            if (App.getInstance().adData != null) {
                if (App.getInstance().adData.getList().size() > 0) {
                    adContainer.setVisibility(View.VISIBLE);
                    renderAds(new ArrayList<>(App.getInstance().adData.getList()));
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 调接口并刷新页面
     */
    public void selectCourse(HomeSelectCourse.CourseListBean item) {
        // Requests go out with the item's own id first; the global current course and
        // selectedCourse are updated afterwards.
        reloadCourse(item.getId());
        App.getInstance().currentCourse = item;
        selectedCourse = item;
    }

    /**
     * Splits modules into pages of five and wires the pager to a row of indicators. For 12 modules
     * the slices are 5, 5 and 2, which gives three pages and a three-span indicator grid. Pages
     * are built with the child fragment manager, so the pager is set up only while this fragment
     * is attached.
     */
    private void initModulePagers() {
        pageFragments = new ArrayList<>();
        firstRowModules = new ArrayList<>();
        secondRowModules = new ArrayList<>();
        thirdRowModules = new ArrayList<>();
        iconFragment = new IconPageFragment();
        for (int i = 0; i < modules.size(); i++) {
            if (i < 5) {
                firstRowModules.add(modules.get(i));
            } else if (i < 10) {
                secondRowModules.add(modules.get(i));
            } else {
                thirdRowModules.add(modules.get(i));
            }
        }
        pageFragments.add(new IconPageFragment(firstRowModules, mainActivity));
        pageFragments.add(new IconPageFragment(secondRowModules, mainActivity));
        if (modules.size() > 10 && modules.size() <= 15) {
            pageFragments.add(new IconPageFragment(thirdRowModules, mainActivity));
        }
        if (modules.size() > 15 && modules.size() <= 20) {
            pageFragments.add(new IconPageFragment(thirdRowModules, mainActivity));
        }
        if (isAdded()) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTabAdapter tabAdapter = new FragmentTabAdapter(fm, pageFragments);
            GridLayoutManager manager = new GridLayoutManager(activityContext, pageFragments.size());
            manager.setOrientation(RecyclerView.VERTICAL);
            pageIndicatorRecycler.setLayoutManager(manager);
            iconPager.setAdapter(tabAdapter);
            ChildIndicatorAdapter indicatorAdapter = new ChildIndicatorAdapter(pageFragments, 0, activityContext);
            pageIndicatorRecycler.setAdapter(indicatorAdapter);
            // Old listeners are cleared before a new one is added, so a re-render does not stack
            // page listeners.
            iconPager.clearOnPageChangeListeners();
            iconPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Each page change installs a fresh indicator adapter that carries the
                    // selected position, which is how the highlight moves.
                    ChildIndicatorAdapter pageAdapter = new ChildIndicatorAdapter(pageFragments, position, activityContext);
                    pageIndicatorRecycler.setAdapter(pageAdapter);
                    pageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            iconPager.setCurrentItem(0);
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloading is delayed by 1000 ms on the refresh layout's message queue.
     */
    private void onRefresh() {
        refreshLayout.postDelayed(() -> refreshData(), 1000);
    }

    private void refreshData() {
        // Reloads without a loading dialog and stops the spinner right away, without waiting for
        // the replies.
        if (!EmptyCheckUtils.isEmpty(selectedCourse))
            loadAll(false, selectedCourse.getId());
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Message 124 is sent by parseIndexData after the banners list is replaced; message 21 is
        // sent by the type 21 response once hot papers are parsed.
        switch (msg.what) {
            case 124:
                renderBanners();
                break;
            case 21:
                // The hot-paper section is revealed only once papers have arrived; an empty reply
                // hides it directly in onJsonResponse.
                hotPaperAdapter.setPapers(hotPapers);
                unitEmptyLayout.setVisibility(View.VISIBLE);
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /**
     * The indicator is bound to the pager only on the first non-empty render, and later renders
     * just swap the banners. A single banner hides the indicator dots. Any exception thrown while
     * rendering hides the whole banner section instead of propagating.
     */
    private void renderBanners() {
        try {
            if (banners != null && banners.size() > 0) {
                bannerContainer.setVisibility(View.VISIBLE);
                if (bannerAdapterAttached == 0) {
                    bannerIndicator.init(getChildFragmentManager(), bannerPager);
                    bannerAdapterAttached++;
                }
                bannerIndicator.setBanners(banners, R.layout.item_fragment_banner, "1");
                bannerIndicator.refresh();
                if (banners.size() == 1) {
                    bannerIndicator.setVisible(false);
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    bannerIndicator.setVisible(true);
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                bannerContainer.setVisibility(View.GONE);
                bannerIndicator.setVisible(false);
            }
        } catch (Exception e) {
            bannerContainer.setVisibility(View.GONE);
            bannerIndicator.setVisible(false);
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list clears App.autoLogin before checking attachment, so even a detached
     * instance switches later ones to the cached ads. The container itself is made visible by
     * initViews, not here. A single ad hides the indicator.
     */
    public void renderAds(ArrayList<ADMData.ListBean> ads) {
        if (ads != null) {
            if (ads.size() > 0) {
                App.autoLogin = false;
                if (!isAdded()) {
                    return;
                }
                adIndicator.init(getChildFragmentManager(), adPager);
                adIndicator.setData(ads, R.layout.fragment_am, this);
                adIndicator.refresh();
                adIndicator.setVisibility(ads.size() == 1 ? View.GONE : View.VISIBLE);
                if (ads.size() == 1) {
                    adIndicator.setVisible(false);
                } else {
                    adIndicator.setVisible(true);
                }
            } else {
                adContainer.setVisibility(View.GONE);
                adIndicator.setVisible(false);
            }
        } else {
            adContainer.setVisibility(View.GONE);
            adIndicator.setVisible(false);
        }
    }

    /**
     * isCanDisplay adds the do-not-show-again toggle: parseIndexData passes true for the automatic
     * popup, and a tap on the icon passes false. The QR image is set only when a code is present,
     * and the title falls back to a fixed label when the name is empty. With no gzhInfo, the
     * layout's defaults remain.
     */
    private void showWechatDialog(boolean isCanDisplay) {
        ActionDialog dialog = new ActionDialog(activityContext, 0, 0,
                View.inflate(activityContext, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        ImageView noDisplayImg = dialog.findViewById(R.id.no_display_img);
        LinearLayout noDisplayLayout = dialog.findViewById(R.id.no_display);
        NetworkImageView qrCodeImg = dialog.findViewById(R.id.qr_code_niv);
        TextView accountTitle = dialog.findViewById(R.id.id_title);
        if (!EmptyCheckUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !EmptyCheckUtils.isEmpty(gzhInfo.getQrCode())) {
                qrCodeImg.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }

            if (!"".equals(gzhInfo.getGzhName()) && !EmptyCheckUtils.isEmpty(gzhInfo.getGzhName())) {
                accountTitle.setText(gzhInfo.getGzhName());
            } else {
                accountTitle.setText("学习助手");
            }
        }
        if (isCanDisplay) {
            noDisplayLayout.setVisibility(View.VISIBLE);
            // The toggle only flips the image's selected state; that state is read when the close
            // button is pressed.
            noDisplayLayout.setOnClickListener(v -> toggleSelected(noDisplayImg, v));
        }
        // Confirming dismisses and opens the app through WxHelper without sending the no-prompt
        // request; only closing with the toggle selected does that.
        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> onAttentionConfirm(dialog, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissWechatDialog(dialog, noDisplayImg, v));
    }

    private static void toggleSelected(ImageView noDisplayImg, View v) {
        if (noDisplayImg.isSelected()) {
            noDisplayImg.setSelected(false);
        } else {
            noDisplayImg.setSelected(true);
        }
    }

    private void onAttentionConfirm(ActionDialog dialog, View v) {
        dialog.dismiss();
        WxHelper.openWeChat(activityContext);
    }

    /**
     * If the toggle is selected, the server is told to stop prompting. The icon then plays a 1000
     * ms scale from 1 to 1.1 together with a rotation from -15 to 15 degrees around its centre.
     * The rotation runs in 166 ms legs, reverses each time and repeats 6 times, so 7 legs take
     * about 1162 ms. AnimationSet(false) lets each animation keep its own interpolator.
     */
    private void dismissWechatDialog(ActionDialog dialog, ImageView noDisplayImg, View v) {
        dialog.dismiss();
        if (noDisplayImg.isSelected()) {
            disableGzhModal();
        }
        Animation animation1 = new ScaleAnimation(1, 1.1f, 1, 1.1f);
        Animation animation2 = new RotateAnimation(-15, 15,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(1000);
        animation2.setDuration(166);
        animation2.setRepeatMode(Animation.REVERSE);
        animation2.setRepeatCount(6);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        wechatIcon.startAnimation(animationSet);
    }

    /**
     * The dialog background is loaded from newUserCouponUrl. The check button opens the coupon
     * activity, and both the other buttons only dismiss.
     */
    private void showNewUserDialog() {
        ActionDialog dialog = new ActionDialog(activityContext, 0, 0,
                View.inflate(activityContext, R.layout.dialog_new_user, null), R.style.MyDialogStyle);
        NetworkImageView backgroundImg = dialog.findViewById(R.id.newuser_background);
        backgroundImg.setImageUrl(newUserCouponUrl, App.imageLoader);
        dialog.show();
        dialog.findViewById(R.id.check_ll).setOnClickListener(v -> openCouponPage(dialog, v));
        dialog.findViewById(R.id.ikonw_ll).setOnClickListener(v -> dismissIKnow(dialog, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissClose(dialog, v));
    }

    private void openCouponPage(ActionDialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(activityContext, MyCouponActivity.class);
        startActivity(intent);
    }

    private static void dismissIKnow(ActionDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissClose(ActionDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Static so it can be shown with any context. isCheck picks both the texts and what the button
     * does in openWechat.
     */
    public static void showSubscribeDialog(Context context, String gzhTitle, boolean isCheck) {
        ActionDialog dialog = new ActionDialog(context, 0, 0,
                View.inflate(context, R.layout.dialog_wx_authorized_info_new, null)
                , R.style.MyDialogStyle);
        dialog.show();
        TextView idTitle = (TextView) dialog.findViewById(R.id.id_title);
        TextView idMessage = (TextView) dialog.findViewById(R.id.id_message);
        TextView idbtn = (TextView) dialog.findViewById(R.id.btn_tv);
        if (isCheck) {
            idTitle.setText("查收消息");
            idMessage.setText("你将收到一条微信服务消息\n请注意查收");
            idbtn.setText("去微信查收");
        } else {
            idTitle.setText("确认授权");
            idMessage.setText("在微信消息授权，\n点击【确认授权】后才能收到消息");
            idbtn.setText("去微信授权");
        }
        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> openWechat(dialog, isCheck, context, v));
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dismissSubscribeDialog(dialog, v));
    }

    /**
     * When isCheck is true, the launcher activity named by the hard-coded package and class is
     * started with FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the context is not an
     * Activity. Otherwise WxHelper opens the app.
     */
    private static void openWechat(ActionDialog dialog, boolean isCheck, Context context, View v) {
        dialog.dismiss();
        if (isCheck) {
            //直接打开微信
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            context.startActivity(intent);
        } else {
            WxHelper.openWeChat(context);
        }
    }

    private static void dismissSubscribeDialog(ActionDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resolves the account title from gzhInfo, defaulting to an empty string when the info or
        // its name is missing.
        String gzhTitle = "";
        if (!EmptyCheckUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())) {
                gzhTitle = gzhInfo.getGzhName();
            } else {
                gzhTitle = "";
            }
        }
        // A pending type of 1 shows the check-message dialog and 0 shows the authorize dialog.
        // Resetting it to -1 makes the dialog appear only once per pending value.
        if (WxConfig.pendingType == 1) {
            showSubscribeDialog(activityContext, gzhTitle, true);
            WxConfig.pendingType = -1;
        } else if (WxConfig.pendingType == 0) {
            showSubscribeDialog(activityContext, gzhTitle, false);
            WxConfig.pendingType = -1;
        }

        // When system notifications are off for the app, a stored push state of 2 is lowered to 1;
        // other states are left alone.
        if (mainActivity != null && !mainActivity.isNotificationEnabled(activityContext)) {
            if (AppSettings.getInstance().getPushState(activityContext) == 2) {
                AppSettings.getInstance().setPushState(activityContext, 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_service_iv:
                if (NetworkUtils.isConnected(getActivity())) {
                    // The uid serves both as the sdk_token in the user info and as the customer id
                    // for the Udesk chat entry.
                    String id = App.getAccount(activityContext).getUid();
                    Map<String, String> info = new HashMap<String, String>();
                    info.put("sdk_token", id);
                    info.put("nick_name", App.getAccount(activityContext).getNickname());
                    info.put("cellphone", App.getAccount(activityContext).getUsername());
                    info.put("description", "用户");
                    UdeskConfig.Builder udeskConfigBuiber = new UdeskConfig.Builder();
                    udeskConfigBuiber.setdefaultUserInfo(info);
                    UdeskSDKManager.getInstance().entryChat(activityContext, udeskConfigBuiber.build(), id);
                } else {
                    dismissLoading();
                    showToast(R.string.network_error);
                }
                break;
            case R.id.no_network_refresh:
                // The offline retry reloads the global current course, not selectedCourse.
                if (App.getInstance().currentCourse != null) {
                    reloadCourse(App.getInstance().currentCourse.getId());
                }
                break;
            case R.id.title_tv:
                if (NetworkUtils.isConnected(activityContext)) {
                    // Opens course selection with the current course id, the category id as a
                    // string, and isClass set to 0.
                    Intent intent = new Intent(activityContext, SelectSubjectActivity.class);
                    intent.putExtra("courseId", App.getInstance().currentCourse.getId());
                    intent.putExtra("examinid", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                    intent.putExtra("isClass", 0);
                    startActivity(intent);
                } else {
                    BaseActivity.showNetworkErrorToast(activityContext);
                }
                break;
            case R.id.wx_iv:
                // Opened from the icon, the dialog has no do-not-show-again toggle.
                showWechatDialog(false);
                break;
            default:
                break;
        }
    }

    /**
     * The index request carries session, channel, course, template and category ids. Success goes
     * to parseIndexData. Failure goes to onIndexError, which calls onRequestError with type 1, so
     * the page shows a toast and the network-error layout.
     */
    @SuppressLint("SetTextI18n")
    public void loadIndexData(String courseId, boolean isShowLoading) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sessionid", App.getAccount(activityContext).getSessionid());
        paramsMap.put("uid", App.getAccount(activityContext).getUid());
        paramsMap.put("market", App.channel);
        paramsMap.put("courseId", courseId);
        paramsMap.put("templateId", String.valueOf(App.getInstance().homeCourses.getTemplateId()));
        if (App.getInstance().homeCourses != null) {
            paramsMap.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
        }
        if (isShowLoading)
            showLoading(false);
        paramsMap.put("version", "1");
        HttpUtils.request(activityContext, pageName, App.baseUrl + "/index/getIndexData",
                "【首页】获取首页展示数据", paramsMap,
                response -> parseIndexData(response), error -> onIndexError(error));
    }

    /**
     * errcode 0 fills every index section. 40051 passes the session id to shouldInterceptError.
     * Any other code only dismisses the loading indicator. A JSONException is logged, and the page
     * is left as it was.
     */
    private void parseIndexData(String response) {
        dismissLoading();
        try {
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                showContent(true);
                newUserCouponUrl = json.optString("newUserCoupon");
                JSONArray moduleList = json.optJSONArray("moduleList");
                isShowGzhModal = json.optString("isShowGZHModal");
                // Modules are rebuilt from scratch on each response, unlike scrollInfos and
                // tryVideos.
                modules = new ArrayList<>();

                for (int i = 0; i < moduleList.length(); i++) {
                    Model model = new Gson().fromJson(moduleList.opt(i).toString(), Model.class);
                    modules.add(model);
                }
                JSONArray scrollInfoList = json.optJSONArray("scrollInfoList");
                if (scrollInfoList != null) {
                    scrollInfos = new ArrayList<>();
                    for (int i = 0; i < scrollInfoList.length(); i++) {
                        ScrollInfo info = new Gson().fromJson(scrollInfoList.optJSONObject(i).toString(), ScrollInfo.class);
                        scrollInfos.add(info);
                    }
                }
                JSONArray tryVideoList = json.optJSONArray("tryVideoList");
                if (tryVideoList != null) {
                    tryVideos = new ArrayList<>();
                    for (int i = 0; i < tryVideoList.length(); i++) {
                        TryVideo video = new Gson().fromJson(tryVideoList.optJSONObject(i).toString(), TryVideo.class);
                        tryVideos.add(video);
                    }
                }
                // Only adList entries with a non-empty imgUrl and the position "topBanner" become
                // banners, and imgUrl is copied into imgLink. For example, three entries with
                // middleBanner, topBanner without imgUrl, and topBanner with imgUrl give one
                // banner. A missing or empty adList leaves the previous banners and sends no
                // message.
                JSONArray bannerList = json.optJSONArray("adList");
                ArrayList<ViewPagerBanner> banners = new ArrayList<>();
                if (bannerList != null && bannerList.length() > 0) {
                    for (int i = 0; i < bannerList.length(); i++) {
                        JSONObject adJson = bannerList.optJSONObject(i);
                        ViewPagerBanner banner = new Gson().fromJson(adJson.toString(), ViewPagerBanner.class);
                        if (!TextUtils.isEmpty(adJson.optString("imgUrl"))
                                && "topBanner".equals(banner.getPosition())) {
                            banner.setImgLink(adJson.optString("imgUrl"));
                            banners.add(banner);
                        }
                    }
                    // The field list is refilled in place before message 124 is posted, so
                    // renderBanners reads the new contents.
                    this.banners.clear();
                    this.banners.addAll(banners);
                    handler.sendEmptyMessage(124);
                    if (banners.size() > 0) {
                        bannerPager.setVisibility(View.VISIBLE);
                    }
                }
                // A missing examDay shows as 0.
                int examDay = json.optInt("examDay");
                timeText.setText("" + examDay);
                dayUnitText.setText(" 天");
                renderModules();

                // The new-user dialog shows only when the account is flagged as newly registered
                // and the per-account preference is still "1", which is its default. The
                // preference is set to "0" afterwards, so the dialog appears at most once per
                // account.
                if ("1".equals(App.getAccount(activityContext).getIsNewRegister())) {
                    if ("1".equals(prefs.getString("isNewRegister", "1"))) {
                        showNewUserDialog();
                    }
                    prefsEditor.putString("isNewRegister", "0");
                    prefsEditor.apply();
                }

                // The local prefs and prefsEditor shadow the fields and use a PrefsHelper built
                // with a null name. Its isOpenApp flag defaults to true, so the popup opens the
                // first time the server asks, and then the flag is set to false.
                PrefsHelper prefs = new PrefsHelper(activityContext, null, Context.MODE_PRIVATE);
                if ("1".equals(isShowGzhModal) && prefs.getBoolean("isOpenApp", true)) {
                    showWechatDialog(true);
                    PrefsHelper.PrefsEditor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("isOpenApp", false);
                    prefsEditor.apply();
                }
            } else if (40051 == errcode) {
                shouldInterceptError(App.getAccount(activityContext).getSessionid());
            }

        } catch (JSONException e) {
            dismissLoading();
            e.printStackTrace();
        }
    }

    private void onIndexError(VolleyError error) {
        onRequestError(1);
    }

    /**
     * Type 1 fetches the course's full chapter list without paging; its reply fills chapters and
     * then requests per-chapter analysis.
     */
    public void loadChapters(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(activityContext).getUid());
        params.put("sessionid", App.getAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "1");
        params.put("isPageing", "0");
        params.put("version", "1");
        sendRequest(App.baseUrl + "/study/getUnitlist",
                "【考试与课程】获取课程下章考点列表", params,
                1, true, false);
    }

    /**
     * Type 4 asks for answer statistics for the comma-joined know-point ids of the chapter just
     * expanded.
     */
    private void loadKnowPointAnalysis(String kpid) {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", App.getAccount(activityContext).getUid());
        param.put("sessionid", App.getAccount(activityContext).getSessionid());
        param.put("courseid", selectedCourse.getId());
        param.put("kpids", kpid);
        showLoading(false);
        sendRequest(App.baseUrl + "/study/getUserKnowpointShuatiAnalysis",
                "【考试与课程】获取用户考点答题情况", param, 4);
    }

    /**
     * Type 2 fetches one chapter's know points for selectedCourse; chapterIndex must already point
     * at that chapter.
     */
    private void loadKnowPoints(String unitId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(activityContext).getUid());
        params.put("sessionid", App.getAccount(activityContext).getSessionid());
        params.put("courseid", selectedCourse.getId());
        params.put("unitid", unitId);
        params.put("isPageing", "0");
        showLoading(false);
        sendRequest(App.baseUrl + "/study/getKnowPointList",
                "【考试与课程】获取章下考点列表", params, 2);
    }

    /**
     * categoryId is the category id. The course id is read from mainActivity.currentCourse, not from
     * selectedCourse.
     */
    private void loadAds(String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "middleBanner");//前端根据type传参数
        params.put("market", App.channel);
        params.put("categoryid", categoryId);
        params.put("courseid", mainActivity.currentCourse.getId());
        params.put("uid", App.getAccount(activityContext).getUid());
        params.put("version", "1");
        // Success goes to parseAds and failure to onAdError.
        showLoading(false);
        HttpUtils.request(activityContext, pageName, App.baseUrl + "/userInfo/getAdList",
                "【首页】获取广告列表", params, response -> parseAds(response), error -> onAdError(error));
    }

    /**
     * A successful reply is cached in App adData, which later instances reuse when autoLogin is
     * false. A non-zero errcode changes nothing on screen.
     */
    private void parseAds(String response) {
        dismissLoading();
        try {
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                ADMData adData = new Gson().fromJson(response, ADMData.class);
                App.getInstance().adData = adData;
                if (adData != null) {
                    renderAds(new ArrayList<>(adData.getList()));
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onAdError(VolleyError error) {
        dismissLoading();
        showNetworkError();
    }

    /**
     * Uses the same endpoint as loadChapters with type "7", paged to the first page of three. The
     * reply is handled as request type 21.
     */
    public void loadHotPapers(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(activityContext).getUid());
        params.put("sessionid", App.getAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "7");
        params.put("isPageing", "1");
        params.put("pageindex", "1");
        params.put("pagesize", "3");
        params.put("version", "1");
        sendRequest(App.baseUrl + "/study/getUnitlist",
                "【考试与课程】获取课程下章考点列表", params,
                21, true, false);
    }

    /**
     * unitIds is the comma-joined list built by the type 1 reply and may be an empty string. The
     * reply, type 3, gives the adapter per-chapter statistics.
     */
    private void loadChapterAnalysis(String unitIds) {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", App.getAccount(activityContext).getUid());
        param.put("sessionid", App.getAccount(activityContext).getSessionid());
        param.put("courseid", selectedCourse.getId());
        param.put("unitids", unitIds);
        showLoading(false);
        sendRequest(App.baseUrl + "/study/getUserUnitShuatiAnalysis",
                "【考试与课程】获取用户章答题情况", param, 3,
                true, true);
    }

    /**
     * Only the course id is sent; the reply, type 819, builds the free-audition grid.
     */
    public void loadFreeVideos(String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        sendRequest(App.baseUrl + "/video/getFreeTermList",
                "【免费试听】获取新版试听模块列表", params,
                819, true, false);
    }

    /**
     * Needs App homeCourses to be set, since its category id is read unconditionally.
     */
    public void loadGzhInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(activityContext).getUid());
        params.put("sessionid", App.getAccount(activityContext).getSessionid());
        params.put("market", App.channel);
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        sendRequest(App.baseUrl + "/userInfo/getAppGZHInfo",
                "【首页】获取公众号信息", params,
                337009, true, false);
    }

    /**
     * Sent as type 337010, which onJsonResponse has no case for, so its reply goes to the base
     * class.
     */
    public void disableGzhModal() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(activityContext).getUid());
        params.put("sessionid", App.getAccount(activityContext).getSessionid());
        params.put("market", App.channel);
        params.put("courseId", App.getInstance().currentCourse.getId());
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        sendRequest(App.baseUrl + "/index/gzhModalNoPrompt",
                "【首页】公众号弹窗不在提示", params,
                337010, true, false);
    }

    /**
     * Dispatches on the type number each request passed to sendRequest; unknown types go to the
     * base class.
     */
    @Override
    protected void onJsonResponse(JSONObject response, int type) throws Exception {
        switch (type) {
            case 1:
                //章
                try {
                    JSONArray units = response.optJSONArray("unitlist");
                    // Each unit is parsed, and those whose id equals the string literal are left
                    // out. For ids "5", "17936" and "8", chapters gets 5 and 8 and unitids becomes
                    // "5,8". Analysis is then requested even when no units were kept.
                    ChapterUnti unitItem = new ChapterUnti();
                    if (chapters != null) {
                        chapters.clear();
                    }
                    String unitids = "";
                    if (units != null) {
                        for (int i = 0; i < units.length(); i++) {
                            unitItem = new Gson().fromJson(units.get(i).toString(), ChapterUnti.class);
                            if (!"17936".equals(unitItem.getUnitid())) {
                                chapters.add(unitItem);
                                if (unitids.isEmpty()) {
                                    unitids = unitItem.getUnitid();
                                } else {
                                    unitids += "," + unitItem.getUnitid();
                                }
                            }
                        }
                    }
                    loadChapterAnalysis(unitids);
                    chapterAdapter.setChapters(chapters);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case 2:
                //考点
                try {
                    JSONArray knowPointListArr = response.optJSONArray("knowPointList");
                    KnowPoint item = new KnowPoint();
                    if (knowPoints != null) {
                        knowPoints.clear();
                    }

                    // setHas is given false when the chapter has know points and true when it has
                    // none.
                    if (knowPointListArr.length() > 0) {
                        chapters.get(chapterIndex).setHas(false);
                    } else {
                        chapters.get(chapterIndex).setHas(true);
                    }
                    String kpids = "";
                    for (int i = 0; i < knowPointListArr.length(); i++) {
                        item = new Gson().fromJson(knowPointListArr.get(i).toString(), KnowPoint.class);
                        knowPoints.add(item);
                        if (kpids.isEmpty()) {
                            kpids = item.getKnowPointId();
                        } else {
                            kpids += "," + item.getKnowPointId();
                        }
                    }
                    // Only a chapter with know points gets analysis, its list attached and an
                    // animated expand. That expand fires onGroupExpand, which collapses every
                    // other chapter.
                    if (!"".equals(kpids)) {
                        loadKnowPointAnalysis(kpids);
                        chapters.get(chapterIndex).setKnowPoints(knowPoints);
                        chapterList.expandGroup(chapterIndex, true);
                        chapterAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case 4:
                // Know-point analysis replaces what the adapter holds; no notify call follows
                // here.
                ShuatiAnalysisData analysisKnowPoint = new Gson().fromJson(response.toString(), ShuatiAnalysisData.class);
                chapterAdapter.setKnowPointAnalysis(analysisKnowPoint);
                break;
            case 3:
                ShuatiAnalysisData analysisUnit = new Gson().fromJson(response.toString(), ShuatiAnalysisData.class);
                chapterAdapter.setUnitAnalysis(analysisUnit);
                chapterAdapter.notifyDataSetChanged();
                break;
            case 819:
                freeVideoList = new Gson().fromJson(response.toString(), FreeVideoList.class);
                // A new adapter is created on each reply. The section is hidden when the list is
                // null or empty.
                if (freeVideoList != null && freeVideoList.getList() != null && freeVideoList.getList().size() > 0) {
                    freeAuditionContainer.setVisibility(View.VISIBLE);
                    FreeVideoAdapter adapter = new FreeVideoAdapter(freeVideoList);
                    freeAuditionRecycler.setAdapter(adapter);
                    adapter.setOnItemClickListener((v, position) -> onFreeVideoClick(v, position));
                } else {
                    freeAuditionContainer.setVisibility(View.GONE);
                }
                break;
            case 337009:
                gzhInfo = new Gson().fromJson(response.toString(), AppGZHInfo.class);
                break;
            case 21:
                JSONArray hotPaperArray = response.optJSONArray("unitlist");
                // Null papers are skipped, and message 21 is sent only if at least one remains. An
                // empty or missing unitlist hides the section.
                if (hotPaperArray != null && hotPaperArray.length() > 0) {
                    hotPapers = new ArrayList<>();
                    for (int i = 0; i < hotPaperArray.length(); i++) {
                        HotPaper paper = new Gson().
                                fromJson(hotPaperArray.optJSONObject(i).toString(), HotPaper.class);
                        if (paper != null) {
                            hotPapers.add(paper);
                        }
                    }
                    if (hotPapers != null && hotPapers.size() > 0) {
                        handler.obtainMessage(21).sendToTarget();
                    }
                } else {
                    LogUtils.warn(pageName, "服务返回 unitlist 为空~（返回热门试卷为空）");
                    unitEmptyLayout.setVisibility(View.GONE);
                }
                break;
            default:
                super.onJsonResponse(response, type);
                break;
        }
    }

    /**
     * When App.hasUpdate is set for a trial account, a try-login dialog is shown, with the
     * activity as its context when one is held. Otherwise the play activity gets the term id,
     * title, course, category and grad of the tapped video.
     */
    private void onFreeVideoClick(View v, int position) {
        if (!App.hasUpdate) {
            Intent intent = new Intent(activityContext, BJYFreeListeningPlayActivity.class);
            intent.putExtra("videoID", freeVideoList.getList().get(position).getTermid());
            intent.putExtra("title", freeVideoList.getList().get(position).getTitle());
            intent.putExtra("courseId", selectedCourse.getId());
            intent.putExtra("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
            intent.putExtra("grad", freeVideoList.getList().get(position).getGrad());
            startActivity(intent);
        } else {
            if (mainActivity != null) {
                TryLoginDialog.showTryLoginDialog(mainActivity);
            } else {
                TryLoginDialog.showTryLoginDialog(getContext());
            }
        }
    }

    /**
     * The index is stored before the request so the type 2 reply knows which chapter to fill and
     * expand.
     */
    public void onChapterSelected(int groupPosition) {
        chapterIndex = groupPosition;
        loadKnowPoints(chapters.get(groupPosition).getUnitid());
    }

    public void collapseChapter(int groupPosition) {
        chapterList.collapseGroup(groupPosition);
    }

    /**
     * Starts chapter-level training with selectedCourse and the chapter's unit id; the training
     * tag is passed through as it stands.
     */
    public void openChapterTraining(int groupPosition) {
        selectedChapter = chapters.get(groupPosition);
        ChapterPracticeLauncher helper = new ChapterPracticeLauncher(mainActivity,
                17, "智能特训", selectedCourse.getId());
        helper.setTrainingTag(trainingTag);
        helper.setUnitId(selectedChapter.getUnitid());
        helper.start();
    }

    /**
     * Every sendRequest request ends by dismissing the loading indicator.
     */
    @Override
    protected void onRequestEnd(int requestType) {
        dismissLoading();
    }

    /**
     * Any failed request swaps the page for the network-error layout, but only type 1 shows a
     * toast. Type 1 covers both the chapter list and, through onIndexError, the index data.
     */
    @Override
    protected void onRequestError(int requestType) {
        dismissLoading();
        showContent(false);
        switch (requestType) {
            case 1:
                showToast(R.string.network_error);
                break;
        }
    }

    /**
     * Makes the list behave as an accordion: with four chapters, expanding index 2 collapses 0, 1
     * and 3.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < chapters.size(); i++) {
            if (i != groupPosition) {
                chapterList.collapseGroup(i);
            }
        }
    }

    @Override
    public void onKnowPointClick(int groupPosition, int childPosition) {
        selectedChapter = chapters.get(groupPosition);
        ChapterPracticeLauncher helper = new ChapterPracticeLauncher(mainActivity,
                17, "智能特训", selectedCourse.getId(),
                knowPoints.get(childPosition).getKnowPointId());
        helper.setTrainingTag(trainingTag);
        helper.setUnitId(selectedChapter.getUnitid());
        helper.start();
        AppSettings.getInstance().recordTraining(mainActivity,
                selectedCourse.getId(), selectedChapter.getUnitid(), String.valueOf(0),
                chapters.get(groupPosition).getKnowPoints().get(childPosition).getTitle(),
                knowPoints.get(childPosition).getKnowPointId());
    }
}
