/*
 * Hosts the featured page: a tab strip and pager with one CourseGridFragment per course of the
 * current exam category, with an ad banner above them. loadExamCourses fetches the courses, and
 * onJsonResponse parses them and posts to the handler. onHandlerMessage then requests banners for
 * the selected course the first time and rebuilds the tabs in bindCourseTabs. Any page change,
 * whether from a swipe, a tab or the category popup, updates currentIndex, and the page listener
 * fetches that course's banners. A pull on swipeRefreshLayout reloads the courses only if a banner
 * reply has arrived since the last reload, and failures show the no-network layout, whose button
 * repeats loadExamCourses.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.CoursePagerAdapter;
import helper.StatusBarHelper;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.bean.SelectCourseGridData;
import com.wellera.bean.ViewPagerBanner;
import com.wellera.tools.ViewPagerAdapter.MyViewPager;
import com.wellera.utils.DensityUtils;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.view.ModifyTabLayout;
import com.wellera.view.ViewPagerIndicator;
import com.wellera.view.VpSwipeRefreshLayout;
import com.wellera.view.xlist.CategoryPopupWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选页：课程标签与广告横幅
 */
public class FeaturedCourseFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleText;
    private ImageView chooseButton;
    private ModifyTabLayout tabLayout;
    private ViewPager contentPager;
    private CoursePagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private View rootView;
    private String examId;
    private RelativeLayout networkLayout;
    private List<SelectCourseGridData> courses;
    /**
     * Course to open first, read from arguments; reset to 0 once matched, so later rebinds keep
     * the user's current tab instead.
     */
    private int courseId;
    /**
     * Position of the selected tab; kept across rebinds and handed to the category popup.
     */
    private int currentIndex;
    private LinearLayout titleBar;
    /**
     * Static, so it holds the swipe layout of whichever instance ran initViews most recently.
     */
    public static VpSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by each banner reply and consumed by onRefreshDone, so a pull reloads the courses at
     * most once per banner reply.
     */
    private boolean needsRefreshFromTabs;
    /**
     * Kept so bindCourseTabs can detach the previous listener before attaching a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated afresh on every call, so initViews and the course request run again
        // each time.
        rootView = inflater.inflate(R.layout.featured_course_fragment_layout, container, false);
        StatusBarHelper.applyStatusBar(getActivity(), rootView);
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId");
            TextView titleTv = rootView.findViewById(R.id.title_tv);
            // The title text comes from the arguments when they exist.
            titleTv.setText(getArguments().getString("title"));
        }
        initViews();
        //获取banner广告
        if (App.showAds && App.getInstance().homeCourses != null && App.getInstance().currentCourse != null) {
            // Ads are fetched only when ads are enabled and both a category and a current course
            // are set, since both ids are passed to the call.
            MainActivity.fetchAdList("modalBanner", "" + App.getInstance().homeCourses.getCategoryId(),
                    App.getInstance().currentCourse.getId(), "1", "9", context, "精选");
        }
        return rootView;
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        if (App.getInstance().homeCourses != null) {
            // With no category chosen, examId is left as it was.
            examId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        swipeRefreshLayout.setOnRefreshListener(this::onPullRefresh);
        titleBar = rootView.findViewById(R.id.id_ll);
        titleText = rootView.findViewById(R.id.title_tv);
        tabLayout = rootView.findViewById(R.id.tb_home);
        tabLayout.setViewHeight(DensityUtils.dpToPx(context, 44f));
        tabLayout.setBottomLineWidth(DensityUtils.dpToPx(context, 33f));
        tabLayout.setBottomLineHeight(DensityUtils.dpToPx(context, 3f));
        tabLayout.setBottomLineHeightBgResId(R.color.gfecc34);
        tabLayout.setTextSize(15f);
        tabLayout.setmTextColorSelectId(R.color.g222222);
        tabLayout.setmTextColorUnSelectId(R.color.g999999);
        contentPager = rootView.findViewById(R.id.my_course_vp);
        networkLayout = rootView.findViewById(R.id.rl_network);
        chooseButton = rootView.findViewById(R.id.id_to_choose);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        bannerLayout = rootView.findViewById(R.id.banner_fl);
        bannerPager = rootView.findViewById(R.id.vp_banner);
        bannerIndicator = rootView.findViewById(R.id.vp_banner_indicator);
        //加载课程分类列表
        loadExamCourses();
    }

    private void onPullRefresh() {
        // The spinner stays visible for a fixed 1000 ms before onRefreshDone decides whether to
        // reload.
        swipeRefreshLayout.postDelayed(this::onRefreshDone, 1000);
    }

    private void onRefreshDone() {
        if (needsRefreshFromTabs) {
            needsRefreshFromTabs = false;
            // The current tab is read back from the tab layout so the rebuilt tabs reopen on the
            // same course.
            currentIndex = tabLayout.getCurrentItem();
            loadExamCourses();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    //获取banner广告列表
    private void loadBanners(String courseId) {
        HashMap<String, String> map = new HashMap<>(6);
        map.put("type", "ytkvippage");
        map.put("market", App.channel);//渠道
        // Reads homeCourses without a null check; the reply comes back under request code 623908
        // and becomes the banner list.
        map.put("categoryid", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        map.put("courseid", courseId);
        map.put("uid", App.getAccount(context).getUid());
        map.put("version", "1");
        sendRequest(App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", map, 623908);
    }

    /**
     * 加载考试课程
     */
    public void loadExamCourses() {
        // A fresh list is made before sending, so the 1824 reply fills it while the tab listener
        // still holds the old one.
        courses = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("examId", String.valueOf(examId));
        map.put("uid", App.getAccount(context).getUid());//用户ID
        sendRequest(App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", map, 1824);
    }

    /**
     * 绑定课程tab
     */
    private void bindCourseTabs() {
        // An empty or missing course list leaves the existing tabs and fragments as they were.
        if ((courses != null && courses.size() > 0)) {
            titles.clear();
            fragments.clear();
            chooseButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < courses.size(); i++) {
                fragments.add(CourseGridFragment.newInstance(courses.get(i).getId()));
                titles.add(courses.get(i).getShortTitle());
                // Example: with courseId 42 and courses with ids 10, 42 and 7, currentIndex
                // becomes 1 and courseId becomes 0.
                if (courseId != 0 && courseId == courses.get(i).getId()) {
                    courseId = 0;
                    currentIndex = i;
                }
            }
            // Each rebind builds a new adapter over the child fragment manager, so the course
            // pages are nested inside this fragment.
            pagerAdapter = new CoursePagerAdapter(getChildFragmentManager(), fragments);
            pagerAdapter.setTitles(titles);
            contentPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(contentPager);
            tabLayout.setCurrentItem(currentIndex);
            // Captured so the listener indexes the list these tabs were built from, even after
            // loadExamCourses replaces courses.
            final List<SelectCourseGridData> boundCourses = courses;
            // Without this removal, each rebind would stack another listener and request banners
            // several times per page change.
            if (pageChangeListener != null) {
                contentPager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each newly selected page triggers a banner request for its own course id.
                    loadBanners(String.valueOf(boundCourses.get(position).getId()));
                    currentIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            contentPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * 设置断网布局：true 时隐藏，false 时显示并提示断网
     *
     * @param available
     */
    private void setNetworkAvailable(boolean available) {
        if (available) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    @Override
    protected void onRequestError(int flag) {
        // Failures only show the no-network layout; the current tabs and banners stay in place.
        setNetworkAvailable(false);
    }

    @Override
    protected void onRequestEnd(int flag) {
        // The end callback shows the no-network layout as well.
        setNetworkAvailable(false);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int flag) {
        setNetworkAvailable(true);
        switch (flag) {
            case 1824:
                try {
                    // If errcode is nonzero or courseList is absent, courses stays empty or partly
                    // filled, yet message 1 is still posted, and with no courses nothing is bound.
                    int errcode = json.optInt("errcode");//结果代码
                    if (errcode == 0) {
                        JSONArray dataArray = json.getJSONArray("courseList");
                        for (int i = 0; i < dataArray.length(); i++) {
                            courses.add(new Gson().fromJson(dataArray.optJSONObject(i).toString(), SelectCourseGridData.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(1).sendToTarget();
                break;
            case 623908:
                // Lets the next pull-to-refresh rebuild the tabs.
                needsRefreshFromTabs = true;
                banners = new ArrayList<>();
                JSONArray imgList = json.optJSONArray("list");
                for (int i = 0; i < imgList.length(); i++) {
                    JSONObject obj = imgList.optJSONObject(i);
                    ViewPagerBanner tempBanner = new Gson().fromJson(obj.toString(), ViewPagerBanner.class);
                    // imgLink is filled from each entry's img field after Gson has mapped the
                    // rest.
                    tempBanner.setImgLink(obj.optString("img"));
                    banners.add(tempBanner);
                }
                handler.obtainMessage(623908).sendToTarget();
                break;
        }
    }

    private FrameLayout bannerLayout;
    private MyViewPager bannerPager;
    private ViewPagerIndicator bannerIndicator;
    private ArrayList<ViewPagerBanner> banners;
    private boolean bannerNeedsInit = true;
    private boolean needsBannerReload = true;


    @Override
    protected void onHandlerMessage(Message message) {
        switch (message.what) {
            case 1:
                // Banners are requested here only until the first course reply that covers
                // currentIndex; the size check skips an empty or too short list and leaves the
                // flag set.
                if (needsBannerReload && currentIndex < courses.size()) {
                    loadBanners(String.valueOf(courses.get(currentIndex).getId()));
                    needsBannerReload = false;
                }
                try {
                    bindCourseTabs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 623908:
                // A banner message arriving after the fragment is detached is dropped without
                // touching views.
                if (!isAdded()) {
                    return;
                }
                if (EmptyCheckUtils.isEmpty(banners)) {
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    bannerLayout.setVisibility(View.VISIBLE);
                    // The indicator is attached to the banner pager only once; later replies just
                    // swap its data and refresh it.
                    if (bannerNeedsInit) {
                        bannerIndicator.init(getChildFragmentManager(), bannerPager);
                        bannerNeedsInit = false;
                    }
                    bannerIndicator.setBanners(banners, R.layout.item_fragment_banner_index, "1");
                    bannerIndicator.refresh();
                    // With a single banner the page indicator is hidden; with two or more it is
                    // shown.
                    if (banners.size() == 1) {
                        bannerIndicator.setVisible(false);
                        bannerIndicator.setVisibility(View.GONE);
                    } else {
                        bannerIndicator.setVisible(true);
                        bannerIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_to_choose:
                // The popup receives the tab titles and currentIndex and is anchored below the
                // title bar.
                CategoryPopupWindow myCategoryPopup = new CategoryPopupWindow(titles, context, currentIndex);
                myCategoryPopup.showAsDropDown(titleBar);
                myCategoryPopup.setOnItemSelectedListener(i -> onCategorySelected(myCategoryPopup, i));
                break;
            case R.id.no_network_refresh:
                loadExamCourses();
                break;
            default:
                break;
        }
    }

    private void onCategorySelected(CategoryPopupWindow myCategoryPopup, int i) {
        // Moves the tab strip to the chosen position and then closes the popup.
        currentIndex = i;
        tabLayout.setCurrentItem(currentIndex);
        myCategoryPopup.dismiss();
    }
}
