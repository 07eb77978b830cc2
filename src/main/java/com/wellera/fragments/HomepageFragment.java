/*
 * Builds the home screen for the selected exam category. It reads the category id, title and
 * course id from app-wide state, fetches the home data in one HTTP call, and fills a banner pager
 * and three sections (public lives, recommended goods, micro classes) from the JSON reply. The
 * four list fields are handed by reference to the adapters, so each reload clears and refills them
 * in place before the show methods run. Pull-to-refresh and the no-network retry both end in
 * loadHomepageData; the retry first renews the session and sends the user to SplashActivity if
 * that fails.
 */
package com.wellera.fragments;

import app.adapter.HomepageRecommendAdapter;
import app.adapter.MicroClassAdapter;
import app.adapter.PublicLiveAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.activities.FreeListeningActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.MicroclassActivity;
import com.wellera.activities.MicroclassPlayActivity;
import com.wellera.activities.PublicClassListActivity;
import com.wellera.activities.RecommendActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.bean.HomepageMicroClass;
import com.wellera.bean.HomepagePublicLive;
import com.wellera.bean.HomepageRecommend;
import com.wellera.bean.ViewPagerBanner;
import com.wellera.loginandregister.SplashActivity;
import com.wellera.tools.ViewPagerAdapter.MyViewPager;
import com.wellera.utils.ClickThrottle;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.view.ToastUtils;
import com.wellera.view.ViewPagerIndicator;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageFragment extends BaseFragment implements View.OnClickListener {
    private MainActivity mainActivity;
    private View rootView;
    private TextView examTitleView, examStartTimeView;
    private ImageView customerImageView;
    private LinearLayout bannerLayout, publicClassLayout, recommendLayout, microClassLayout, noNetworkLayout;
    private RecyclerView publicClassRecycler, recommendRecycler, microClassRecycler;
    private MyViewPager bannerPager;
    private ViewPagerIndicator bannerIndicator;
    private PublicLiveAdapter publicLiveAdapter;
    private HomepageRecommendAdapter recommendAdapter;
    private MicroClassAdapter microClassAdapter;
    private VpSwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    /**
     * Read once in readCourseParams during onCreateView and reused as request parameters and
     * intent extras; they change only when the view is created again.
     */
    private String categoryId, shortTitle, courseId;
    /**
     * Stays 0 until a successful reply sets it, and optInt also yields 0 when the reply lacks
     * examDay, so the countdown then reads 0 days.
     */
    private int examDay = 0;
    private ArrayList<ViewPagerBanner> banners = new ArrayList<>();
    private ArrayList<HomepagePublicLive> publicLives = new ArrayList<>();
    private ArrayList<HomepageRecommend> recommends = new ArrayList<>();
    private ArrayList<HomepageMicroClass> microClasses = new ArrayList<>();
    private View bottomLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the view is not attached here; the fragment framework attaches
        // the returned view.
        rootView = inflater.inflate(R.layout.com_home_page_fragment_layout,null);
        mainActivity = (MainActivity) getActivity();
        // Must run before initViews, which puts shortTitle into the title view.
        readCourseParams();
        initViews();

        // Loads at once when App.logUploadEnabled is false or the device is connected; otherwise
        // the content is swapped for the no-network layout, whose button leads to refreshSession.
        if(!App.logUploadEnabled || NetworkUtils.isConnected(context)){
            loadHomepageData();
        } else {
            refreshLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    private void readCourseParams(){
        // Concatenation with an empty string turns the category id into the string form used for
        // requests and extras.
        categoryId = App.getInstance().homeCourses.getCategoryId() + "";
        shortTitle = App.getInstance().homeCourses.getShortTitle();
        // TextUtils.isEmpty covers both null and empty, so either falls back to the exam title.
        if(TextUtils.isEmpty(shortTitle)){
            shortTitle = App.getInstance().homeCourses.getExamTitle();
        }

        courseId = App.getInstance().currentCourse.getId(true);
        //获取弹窗广告图
        if (App.showAds){
            // The modal ad fetch runs only when App.showAds is set, once per view creation.
            MainActivity.fetchAdList("modalBanner",categoryId + "", courseId, "1","1", context,"首页");
        }
    }

    private void initViews() {
        examTitleView = rootView.findViewById(R.id.home_page_exam_title);
        examStartTimeView = rootView.findViewById(R.id.exam_start_time);
        customerImageView = rootView.findViewById(R.id.customer_iv);
        examTitleView.setOnClickListener(this);
        customerImageView.setOnClickListener(this);
        examTitleView.setText(shortTitle);

        refreshLayout = rootView.findViewById(R.id.homepageswrefresh);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);//设置进度条颜色
        // A pull does not reload right away; it goes through the one-second delay in
        // refreshHomepage.
        refreshLayout.setOnRefreshListener(() -> refreshHomepage());

        //公开课
        rootView.findViewById(R.id.homepagepublicclasstv).setOnClickListener(this);

        rootView.findViewById(R.id.homepagelisteningtv).setOnClickListener(this);

        //题库
        rootView.findViewById(R.id.homepagetikutv).setOnClickListener(this);

        //推荐
        rootView.findViewById(R.id.homepagerecommendtv).setOnClickListener(this);

        //微课
        rootView.findViewById(R.id.homepagemicroclasstv).setOnClickListener(this);

        //轮播图
        bannerLayout = rootView.findViewById(R.id.homepagebannerlayout);
        bannerPager = rootView.findViewById(R.id.homepage_vp);
        bannerIndicator = rootView.findViewById(R.id.viewPagerIndicator);
        bannerIndicator.refresh();

        //公开课更多
        rootView.findViewById(R.id.homepagemorepublicclasstv).setOnClickListener(this);//更多

        //推荐更多
        rootView.findViewById(R.id.homepagemorerecommendtv).setOnClickListener(this);//更多

        //微课更多
        rootView.findViewById(R.id.homepagemoremicroclasstv).setOnClickListener(this);//更多

        //公开课
        publicClassRecycler = rootView.findViewById(R.id.hoempagepulicclassrlview);
        publicClassRecycler.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the outer NestedScrollView handles scrolling for this list;
        // the same is done for the other two lists.
        publicClassRecycler.setNestedScrollingEnabled(false);

        //推荐
        recommendRecycler = rootView.findViewById(R.id.hoempagerecommendrlview);
        recommendRecycler.setLayoutManager(new LinearLayoutManager(context));
        recommendRecycler.setNestedScrollingEnabled(false);

        //微课
        microClassRecycler = rootView.findViewById(R.id.hoempagemicroclassrlview);
        // Micro classes are laid out two per row.
        microClassRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        microClassRecycler.setNestedScrollingEnabled(false);

        publicClassLayout = rootView.findViewById(R.id.pulicclasslayout);
        recommendLayout = rootView.findViewById(R.id.recommendlayout);
        microClassLayout = rootView.findViewById(R.id.microclasslayout);

        scrollView = rootView.findViewById(R.id.nestedScrollView);
        bottomLayout = rootView.findViewById(R.id.homepage_bottomlayout);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: viewport 1000 px and content 2500 px give moveY 1500, so the bottom
                // layout shows only when scrollY is exactly 1500 and hides at any other offset.
                // Content shorter than the viewport gives a negative moveY that scrollY never
                // equals.
                int scrollViewMeasuredHeight = v.getMeasuredHeight();
                // A NestedScrollView holds at most one direct child, so child 0 is the whole
                // scrolled content.
                int scrollViewHeight = v.getChildAt(0).getMeasuredHeight();
                int moveY = scrollViewHeight - scrollViewMeasuredHeight;
                // 滚动到底部时显示底部布局
                if (scrollY == moveY) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }  else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        //无网络
        noNetworkLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.newhomepage_no_network_refresh).setOnClickListener(this);

    }

    private void refreshHomepage() {
        // postDelayed runs finishRefresh on the UI thread after 1000 ms.
        refreshLayout.postDelayed(() -> {
            finishRefresh();
        }, 1000);
    }

    /*
     * 刷新结束
     */
    private void finishRefresh(){
        // The reload is skipped when either id is empty. The spinner is stopped right after the
        // request is sent, not when its reply arrives.
        if(!TextUtils.isEmpty(categoryId)&&!TextUtils.isEmpty(courseId)){
            loadHomepageData();
        }
        refreshLayout.setRefreshing(false);
    }

    private void loadHomepageData(){
        // uid and sessionid come from the stored account; market, bigclass "0" and from
        // "androidapp" are fixed for every call.
        Map<String, String> pars = new HashMap<>();
        pars.put("uid", App.getAccount(context).getUid());
        pars.put("sessionid", App.getAccount(context).getSessionid());
        pars.put("market", App.channel);
        pars.put("bigclass", "0");
        pars.put("categoryId", categoryId);
        pars.put("courseId", courseId);
        pars.put("from", "androidapp");
        // Success goes to parseHomepageResponse and failure to showNetworkError.
        HttpUtils.request(context, pageName,
                App.baseUrl + "/index/getBKWIndexDataNew", "获取示例学堂首页数据（新版）",
                pars,
                response -> parseHomepageResponse(response),
                error -> showNetworkError(error));
    }

    /*
     * 数据请求成功
     */
    private void parseHomepageResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // errcode 0 means success. Any other code is only logged, so the sections keep
            // whatever they showed before. examDay is set before binding so the countdown text
            // uses the new value.
            if (jsonObject.optInt("errcode") == 0) {
                examDay = jsonObject.optInt("examDay");
                bindHomepageData(jsonObject);
            } else {
                LogUtils.log("VolleyHttpUtil", jsonObject.optString("errmsg"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; the screen is left unchanged.
            e.printStackTrace();
        }
    }

    /*
     * 数据请求失败
     */
    private void showNetworkError(VolleyError error){
        BaseActivity.showNetworkErrorToast(context);
        // The whole refreshable content is hidden, not just the failed sections, until the
        // no-network retry succeeds.
        refreshLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every tap handled here is dropped when ClickThrottle.isAllowed(2000) returns false.
        if(!ClickThrottle.isAllowed(2000)){
            return;
        }
        switch (v.getId()){
            case R.id.home_page_exam_title://切换考试
                Intent intent = new Intent(mainActivity, SelectExaminActivity.class);
                intent.putExtra("examId", categoryId);
                intent.putExtra("showtag", 1);
                startActivity(intent);
                break;

            case R.id.customer_iv:
                showCallDialog();
                break;

            // No break: this falls through, so the section title and its "more" link both open the
            // public class list.
            case R.id.homepagepublicclasstv://公开课

            case R.id.homepagemorepublicclasstv://更多
                intent = new Intent(context, PublicClassListActivity.class);
                intent.putExtra("categoryId", categoryId);
                startActivity(intent);
                break;

            case R.id.homepagemorerecommendtv://推荐更多
            case R.id.homepagerecommendtv://推荐
                intent = new Intent(context, RecommendActivity.class);
                intent.putExtra("categoryId", categoryId);
                startActivity(intent);
                break;

            case R.id.homepagemoremicroclasstv://微课更多
            case R.id.homepagemicroclasstv://微课
                intent = new Intent(context, MicroclassActivity.class);
                intent.putExtra("categoryId", categoryId);
                startActivity(intent);
                break;

            case R.id.homepagelisteningtv:
                intent = new Intent(context, FreeListeningActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                break;
            case R.id.homepagetikutv://题库
                // openMiniProgram appends the category id to this path.
                openMiniProgram(WxConfig.indexPath);
                break;

            case R.id.newhomepage_no_network_refresh://无网络
                // Renews the session instead of reloading directly; handleSessionRefresh restores
                // the content and reloads on success.
                if(NetworkUtils.isConnected(context)){
                    String sessionid = App.getAccount(context).getSessionid();
                    refreshSession(sessionid);
                } else {
                    ToastUtils.makeText(context, "请检查您的网络是否连接~",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*
     * 呼叫
     */
    private void showCallDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout,
                null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // requestWindowFeature has to come before setContentView, which is why the content is set
        // only at the end of this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置window背景
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // 设置所有的背景，都要设置这个
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置window大小
        WindowManager.LayoutParams wl = window.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog window is sized to the full display, with its content placed at the bottom by
        // the gravity set above.
        layoutParams.height = d.getHeight();
        layoutParams.width = d.getWidth();
        window.setAttributes(layoutParams);
        dialogView.findViewById(R.id.dial_phone_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the dialer with the fixed number and then closes the sheet.
                        dialPhone("4000000000");
                        dialog.dismiss();

                    }
                });
        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /*
     * 拨号
     */
    public void dialPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(
                "android.intent.action.DIAL", Uri
                .parse("tel:" + phone));
        startActivity(intent);
    }

    private void bindHomepageData(JSONObject jsonObject){
        // Cleared in place, not replaced, because the adapters hold these same list objects.
        banners.clear();
        publicLives.clear();
        recommends.clear();
        microClasses.clear();
        if (jsonObject.has("adList")) {
            JSONArray jsonArray = jsonObject.optJSONArray("adList");
            ViewPagerBanner viewPagerBanner;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into a string and parsed by Gson into a bean.
                // Banners with an empty image URL are dropped: three ads with one blank imgUrl
                // leave two banners. The other three lists keep every element.
                viewPagerBanner = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), ViewPagerBanner.class);
                if (!TextUtils.isEmpty(viewPagerBanner.getImgUrl())) {
                    banners.add(viewPagerBanner);
                }
            }
        }
        if (jsonObject.has("liveList")) {
            JSONArray jsonArray = jsonObject.optJSONArray("liveList");
            HomepagePublicLive publicLive;
            for (int i = 0; i < jsonArray.length(); i++) {
                publicLive = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), HomepagePublicLive.class);
                publicLives.add(publicLive);
            }
        }
        if (jsonObject.has("goodsList")) {
            JSONArray jsonArray = jsonObject.optJSONArray("goodsList");
            HomepageRecommend homepageRecommend;
            for (int i = 0; i < jsonArray.length(); i++) {
                homepageRecommend = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), HomepageRecommend.class);
                recommends.add(homepageRecommend);
            }
        }
        if (jsonObject.has("microClassList")) {
            JSONArray jsonArray = jsonObject.optJSONArray("microClassList");
            HomepageMicroClass homepageMicroClass;
            for (int i = 0; i < jsonArray.length(); i++) {
                homepageMicroClass = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), HomepageMicroClass.class);
                microClasses.add(homepageMicroClass);
            }
        }

        // Runs only after all four lists are filled, so each section sees the complete reply.
        showBanners();
        showPublicLives();
        showRecommends();
        showMicroClasses();
        examStartTimeView.setText("距离考试还有" + examDay + "天");
    }

    /**
     * Counts banner initialisations. Because it is a fragment field and not tied to the view, init
     * with the child fragment manager runs once per fragment instance, and later loads only swap
     * the banners.
     */
    private int bannerSetupCount = 0;

    private void showBanners() {
        try {
            if (banners != null && banners.size() > 0) {
                bannerLayout.setVisibility(View.VISIBLE);

                if (bannerSetupCount == 0) {
                    bannerIndicator.init(getChildFragmentManager(), bannerPager);
                    bannerSetupCount++;
                }
                bannerIndicator.setBanners(banners, R.layout.item_fragment_banner, "1");
                bannerIndicator.refresh();
                // The indicator is hidden for a single banner and shown for two or more.
                if (banners.size() == 1) {
                    bannerIndicator.setVisible(false);
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    bannerIndicator.setVisible(true);
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                bannerLayout.setVisibility(View.GONE);
                bannerIndicator.setVisible(false);
            }
        } catch (Exception e) {
            bannerLayout.setVisibility(View.GONE);
            bannerIndicator.setVisible(false);
            e.printStackTrace();
        }
    }

    private void showPublicLives() {
        // When the list is empty, the old adapter is notified because it shares the now-cleared
        // list and so shows no rows; the section is hidden as well. A non-empty list gets a new
        // adapter on every load.
        if (publicLives.size() < 1) {
            if (publicLiveAdapter != null) publicLiveAdapter.notifyDataSetChanged();
            publicClassLayout.setVisibility(View.GONE);
        } else {
            publicClassLayout.setVisibility(View.VISIBLE);
            publicLiveAdapter = new PublicLiveAdapter(context, publicLives);
            publicClassRecycler.setAdapter(publicLiveAdapter);
        }
    }

    private void showRecommends() {
        if (recommends.size() < 1) {
            if (recommendAdapter != null) recommendAdapter.notifyDataSetChanged();
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendAdapter = new HomepageRecommendAdapter(context, recommends);
            recommendRecycler.setAdapter(recommendAdapter);
            recommendAdapter.setOnItemClickListener((new HomepageRecommendAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Item taps use the same 2000 ms ClickThrottle gate as onClick.
                    if (!ClickThrottle.isAllowed(2000)) {
                        return;
                    }
                    // position indexes recommends, the list the adapter displays, and its id is
                    // sent as the commodityId extra.
                    startActivity(new Intent(context, CourseCatalogueActivity.class)
                            .putExtra("commodityId", recommends.get(position).getId()));
                }
            }));
        }
    }

    private void showMicroClasses() {
        if (microClasses.size() < 1) {
            if (microClassAdapter != null) microClassAdapter.notifyDataSetChanged();
            microClassLayout.setVisibility(View.GONE);
        } else {
            microClassLayout.setVisibility(View.VISIBLE);
            microClassAdapter = new MicroClassAdapter(context, microClasses);
            microClassRecycler.setAdapter(microClassAdapter);
            microClassAdapter.setOnItemClickListener((new MicroClassAdapter.OnMicroClassClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    if (!ClickThrottle.isAllowed(2000)) {
                        return;
                    }
                    HomepageMicroClass hmc = microClasses.get(position);
                    // The player receives the whole list and the tapped position along with the
                    // item id and category.
                    startActivity(new Intent(context, MicroclassPlayActivity.class)
                            .putExtra("ID", hmc.getId())
                            .putExtra("microclasslist", microClasses)
                            .putExtra("selectpostion", position)
                            .putExtra("categoryId", categoryId));
                }
            }));
        }
    }

    public void openMiniProgram(String miniProgramPath) {
        // A null wxApi shows the network error message; a missing app shows a dialog suggesting
        // installation.
        if (BaseActivity.wxApi != null) {
            if (BaseActivity.wxApi.isWXAppInstalled()) {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = WxConfig.miniProgramId; // 小程序原始id
                // The category id is appended directly to the path, so miniProgramPath must already end with a
                // query separator such as "?" or "&".
                req.path = miniProgramPath + "categoryId=" + categoryId;  //拉起小程序页面的路径
                // Always opens the release build of the mini program.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                BaseActivity.wxApi.sendReq(req);
            } else {
                showMessageDialog("您的设备未安装微信，\n建议安装微信后操作");
            }
        } else {
            showMessage(R.string.network_error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The indicator is refreshed again when the fragment is destroyed, if the view was ever
        // set up.
        if (bannerIndicator != null)
            bannerIndicator.refresh();
    }

    /**
     * 刷新session
     */
    public void refreshSession(String sessionid) {
        // Sends only the session id and the fixed "from" value; the uid is not included.
        LogUtils.log("App", "刷新会话有效期");
        Map<String, String> pars = new HashMap();
        pars.put("sessionid", sessionid);
        pars.put("from", "androidapp");

        HttpUtils.request(context, getClass().getSimpleName(), App.baseUrl + "/userInfo/refreshSession",
                "【登录_注册】刷新会话有效期", pars,
                response -> handleSessionRefresh(response),
                error -> onSessionError(error));
    }

    /*
     * 刷新有效期结果
     */
    private void handleSessionRefresh(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // On success App.logUploadEnabled is cleared, so later view creations load without
            // checking connectivity. MainActivity's offline bar is hidden, the content is
            // restored, the home data is reloaded and interest courses are fetched.
            if (jsonObject.optInt("errcode") == 0) {
                App.logUploadEnabled = false;
                MainActivity.offlineLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);

                loadHomepageData();
                mainActivity.fetchInterestCourses(1);

            }else{
                // Any non-zero errcode ends the session in the UI: splash is started, the main
                // activity is finished, and App.finishAll closes the rest.
                startActivity(new Intent(context, SplashActivity.class));
                mainActivity.finish();
                App.finishAll();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 网络连接异常
     */
    private void onSessionError(VolleyError error) {
        // A network failure during renewal takes the same path as a rejected session, back to
        // splash with all activities finished.
        startActivity(new Intent(context, SplashActivity.class));
        mainActivity.finish();
        App.finishAll();
    }


}
