/*
 * Builds the home screen and fills it from three server requests: gzh info, a middle-banner ad
 * list and the index data. Each response reaches onJsonResponse keyed by request id (337009, 22,
 * 4897). The index response is split into banners, modules, activity goods, recommended goods and
 * head news, stored in fields, and handed to onHandlerMessage through handler messages 16, 18, 19,
 * 20 and 21, each of which binds one section or hides it when its list is empty. The activity
 * section runs a self-reposting runnable that counts down to the current good's end time. Ad data
 * is also cached on the App instance, so a later creation of this fragment can show it without a
 * request.
 */
package home;

import app.adapter.CourseGridAdapter;
import adapter.HeadNewsAdapter;
import app.adapter.IconAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import settings.AppSettings;

import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.FindDetailActivity;
import com.wellera.activities.MainActivity;
import com.wellera.bean.ADMData;
import com.wellera.bean.AppGZHInfo;
import com.wellera.bean.CourseGood;
import com.wellera.bean.HeadNews;
import com.wellera.bean.JumpParam;
import com.wellera.bean.Model;
import com.wellera.bean.ViewPagerBanner;
import com.wellera.fragments.BaseFragment;
import com.wellera.tools.ViewPagerAdapter.MyViewPager;
import com.wellera.utils.CourseNavigator;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.PageJumper;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.ChildListView;
import com.wellera.view.ViewPagerIndicator;
import com.wellera.view.ViewPagerIndicatorADM;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BaseFragment for context, handler, sendRequest, dismissLoading and showToast, and
 * overrides its onJsonResponse, onHandlerMessage, onRequestEnd and onRequestError hooks.
 */
public class HomeFragment extends BaseFragment {

    private View rl_network;
    private ImageView wx_iv;
    private TextView title_tv;
    private VpSwipeRefreshLayout swipe_container;

    private View banner_fl;
    private MyViewPager vp_banner;
    private ViewPagerIndicator vp_banner_indicator;

    private View homepage_fl_adm;
    private MyViewPager homepage_vp_adm;
    private ViewPagerIndicatorADM viewPagerIndicator_adm;

    private RecyclerView model_rv;
    private View seckill_ll, recommend_ll, head_news_ll;
    private ChildListView seckill_lv, recommend_lv, head_news_lv;
    private TextView seckill_hours_tv, seckill_min_tv, seckill_sec_tv;

    private View container_cl;

    /**
     * Created in initData and used only when an index response arrives, to flip the isOpenApp
     * flag.
     */
    private PrefsHelper prefs;

    private List<Model> modules;
    private List<CourseGood> activityGoods;
    private List<CourseGood> recommendGoods;
    private List<HeadNews> headNews;

    /**
     * Index into activityGoods of the good the countdown targets; set to 0 by each index response
     * and decremented when a countdown runs out.
     */
    private int timeIndex;

    private ArrayList<ViewPagerBanner> bannerData = new ArrayList<>();
    private ArrayList<ADMData.ListBean> admList = new ArrayList<>();
    /**
     * Set by init and cleared the first time banners are shown, so setPager runs once per view
     * creation and later banner updates only replace the data.
     */
    private boolean spinnerInit;
    private AppGZHInfo gzhInfo;
    /**
     * Cast in onCreateView, which throws ClassCastException if the host is not a MainActivity;
     * used in onResume for the notification check.
     */
    private MainActivity fragmentActivity;
    /**
     * End time string of activityGoods[timeIndex], parsed as a long by the runnable.
     */
    private String actualEndtime;
    /**
     * Server time string last seen by the runnable; when homeCourses reports a different value the
     * countdown is re-based.
     */
    private String countdownServerTime;
    /**
     * elapsedRealtime taken when countdownServerTime was last set; the time passed since then is
     * subtracted so the countdown moves while serverTime stays the same value.
     */
    private long countdownBase;

    private SafeClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        fragmentActivity = (MainActivity) getActivity();
        // init must run first, because initData may hide homepage_fl_adm and show ads into the
        // bound pager straight away.
        init(view);
        // initData creates prefs before reloadHome sends the index request, so the index response
        // always finds prefs set.
        initData();
        reloadHome();
        return view;
    }

    /**
     * When App.autoLogin is set, ads are fetched for the home course's category, unless there is
     * no home course or App.logUploadEnabled is set, in which case the ad frame is hidden.
     * Otherwise the cached App adData is shown; if that cache is null nothing changes and the
     * frame stays as the layout sets it.
     */
    private void initData() {
        prefs = new PrefsHelper(context, null, 0);
        // An account that already has a username leaves App.hasUpdate as it is.
        if (!App.hasUpdate && TextUtils.isEmpty(App.getAccount(context).getUsername())) {
            App.hasUpdate = true;
        }
        requestAppGzhInfo();
        if (App.autoLogin) {
            if (App.getInstance().homeCourses != null && !App.logUploadEnabled) {
                requestAdList(App.getInstance().homeCourses.getCategoryId() + "");
            } else {
                homepage_fl_adm.setVisibility(View.GONE);
            }
        } else {
            if (App.getInstance().adData != null) {
                if (App.getInstance().adData.getList().size() > 0) {
                    List<ADMData.ListBean> list = App.getInstance().adData.getList();
                    // The copy is a separate list, so later appends to admList do not change the
                    // cached list.
                    admList = new ArrayList<>(list);
                    showAdm(admList);
                } else {
                    homepage_fl_adm.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Binds the view fields, sets the title from the home course's exam title with a literal
     * fallback when no home course is set, and resets spinnerInit so a fresh view gets its banner
     * pager set up again.
     */
    private void init(View v) {
        rl_network = v.findViewById(R.id.rl_network);
        v.findViewById(R.id.no_network_refresh)
                .setOnClickListener(clickListener);

        wx_iv = v.findViewById(R.id.wx_iv);
        wx_iv.setOnClickListener(clickListener);

        title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(App.getInstance().homeCourses != null ? App.getInstance().homeCourses.getExamTitle() : "示例课堂");

        swipe_container = v.findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(R.color.theme_bar_title);
        // Pulling down calls refreshData, which waits a second before requesting.
        swipe_container.setOnRefreshListener(this::refreshData);

        banner_fl = v.findViewById(R.id.banner_fl);
        vp_banner = v.findViewById(R.id.vp_banner);
        vp_banner_indicator = v.findViewById(R.id.vp_banner_indicator);
        spinnerInit = true;

        homepage_fl_adm = v.findViewById(R.id.homepage_fl_adm);
        homepage_vp_adm = v.findViewById(R.id.homepage_vp_adm);
        viewPagerIndicator_adm = v.findViewById(R.id.viewPagerIndicator_adm);

        model_rv = v.findViewById(R.id.model_rv);

        seckill_ll = v.findViewById(R.id.seckill_ll);
        seckill_lv = v.findViewById(R.id.seckill_lv);
        seckill_hours_tv = v.findViewById(R.id.seckill_hours_tv);
        seckill_min_tv = v.findViewById(R.id.seckill_min_tv);
        seckill_sec_tv = v.findViewById(R.id.seckill_sec_tv);
        v.findViewById(R.id.seckill_more).setOnClickListener(clickListener);

        recommend_lv = v.findViewById(R.id.recommend_lv);
        recommend_ll = v.findViewById(R.id.recommend_ll);
        v.findViewById(R.id.recommend_more).setOnClickListener(clickListener);

        head_news_ll = v.findViewById(R.id.head_news_ll);
        head_news_lv = v.findViewById(R.id.head_news_lv);

        container_cl = v.findViewById(R.id.container_cl);
        v.findViewById(R.id.home_customer_service)
                .setOnClickListener(clickListener);
    }

    private void refreshData() {
        // The reload starts 1000 ms after the pull, and the swipe spinner stays visible during
        // that wait.
        swipe_container.postDelayed(this::onRefreshFinished, 1000);
    }

    private void onRefreshFinished() {
        App.bootComplete = true;
        // No loading indicator here, since the swipe spinner was already shown; the spinner is
        // then stopped at once, so it disappears when the request is sent rather than when the
        // response arrives.
        requestHomeData(false);
        swipe_container.setRefreshing(false);
    }

    /**
     * Full reload with the loading indicator; onCreateView calls it once, and the swipe refresh
     * reaches the same requestIndexData path without the indicator.
     */
    public void reloadHome() {
        requestHomeData(true);
    }

    private void requestHomeData(boolean showLoading) {
        requestIndexData(showLoading);
    }

    /**
     * Shows either the content container or the no-network view, never both at once.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            container_cl.setVisibility(View.VISIBLE);
            rl_network.setVisibility(View.GONE);
        } else {
            container_cl.setVisibility(View.GONE);
            rl_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty list clears App.autoLogin before the isAdded check, so a later initData takes
     * the cached-ad path even if this fragment was detached and drew nothing. A null or empty list
     * hides the frame and the indicator; with one ad the indicator is hidden, with two or more it
     * is shown.
     */
    public void showAdm(ArrayList<ADMData.ListBean> data) {
        if (data != null) {
            if (data.size() > 0) {
                App.autoLogin = false;
                if (!isAdded()) return;
                homepage_fl_adm.setVisibility(View.VISIBLE);
                // getChildFragmentManager throws when the fragment is not attached, which is why
                // the isAdded check must come first.
                viewPagerIndicator_adm.setPager(getChildFragmentManager(), homepage_vp_adm);
                viewPagerIndicator_adm.setData(data, R.layout.fragment_am, this);
                viewPagerIndicator_adm.notifyDataChanged();
                viewPagerIndicator_adm.setVisibility(View.VISIBLE);
                if (data.size() == 1) {
                    viewPagerIndicator_adm.setVisible(false);
                } else {
                    viewPagerIndicator_adm.setVisible(true);
                }
            } else {
                homepage_fl_adm.setVisibility(View.GONE);
                viewPagerIndicator_adm.setVisible(false);
            }
        } else {
            homepage_fl_adm.setVisibility(View.GONE);
            viewPagerIndicator_adm.setVisible(false);
        }
    }

    /**
     * 获取公众号信息
     */
    public void requestAppGzhInfo() {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        // As in the other requests, categoryId is sent only when a home course is selected.
        if (App.getInstance().homeCourses != null) {
            params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        }
        // Id 337009 routes the reply to the case of onJsonResponse that just stores gzhInfo for
        // onResume's dialog; the fifth argument is the loading flag, the slot requestIndexData
        // fills with showLoading.
        sendRequest(App.baseUrl + "/userInfo/getAppGZHInfo",
                "【首页】获取公众号信息",
                params,
                337009,
                true,
                false);
    }

    /**
     * Asks for middleBanner ads of the given category, with the current course id when one is set;
     * id 22 sends the reply to the ad case of onJsonResponse, and no loading indicator is shown.
     */
    private void requestAdList(String categoryid) {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("type", "middleBanner");
        params.put("market", App.channel);
        params.put("categoryid", categoryid);
        if (App.getInstance().currentCourse != null) {
            params.put("courseid", App.getInstance().currentCourse.getId());
        }
        params.put("uid", App.getAccount(context).getUid());
        params.put("version", "1");
        sendRequest(
                App.baseUrl + "/userInfo/getAdList",
                "【首页】获取广告列表",
                params,
                22,
                false,
                true
        );
    }

    /**
     * The course, category and template keys are left out when currentCourse or homeCourses is
     * null. Id 4897 ties the reply to the main parsing case and to the failure handling in
     * onRequestEnd and onRequestError.
     */
    private void requestIndexData(boolean showLoading) {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        if (App.getInstance().currentCourse != null) {
            params.put("courseId", App.getInstance().currentCourse.getId());
        }
        if (App.getInstance().homeCourses != null) {
            params.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
            params.put("templateId", App.getInstance().homeCourses.getTemplateId() + "");
        }
        params.put("version", "1");
        sendRequest(
                App.baseUrl + "/index/getIndexData",
                "【首页】获取首页展示数据",
                params,
                4897,
                showLoading,
                false
        );
    }

    /**
     * Each id binds the section whose field onJsonResponse has just replaced and hides it when
     * that list is null or empty; 17 is accepted and ignored, and unknown ids go to the base
     * class.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 16:
                // Only the banner case checks isAdded, since it may call setPager, which needs the
                // child fragment manager.
                if (!isAdded()) return;
                if (EmptyCheckUtils.isEmpty(bannerData)) {
                    banner_fl.setVisibility(View.GONE);
                } else {
                    banner_fl.setVisibility(View.VISIBLE);
                    if (spinnerInit) {
                        spinnerInit = false;
                        // 设置fragment管理器
                        vp_banner_indicator.setPager(getChildFragmentManager(), vp_banner);
                    }
                    // 设置数据
                    vp_banner_indicator.setData(bannerData,
                            R.layout.item_fragment_banner, "1");
                    // 更新
                    vp_banner_indicator.notifyDataChanged();

                    // For example, a response with one topBanner entry shows that banner with no
                    // indicator at all.
                    if (bannerData.size() == 1) {
                        vp_banner_indicator.setVisible(false);
                        vp_banner_indicator.setVisibility(View.GONE);
                    } else {
                        vp_banner_indicator.setVisible(true);
                        vp_banner_indicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 18:
                if (EmptyCheckUtils.isEmpty(modules)) {
                    model_rv.setVisibility(View.GONE);
                } else {
                    model_rv.setVisibility(View.VISIBLE);
                    // Four columns, so eight modules fill two rows; every message sets a new
                    // layout manager and adapter, replacing the old ones.
                    model_rv.setLayoutManager(new GridLayoutManager(context, 4));
                    IconAdapter mIconAdapter = new IconAdapter(modules);
                    model_rv.setAdapter(mIconAdapter);
                    mIconAdapter.setItemClickListener(new IconAdapter.IconItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (modules != null && modules.get(position) != null) {
                                // A push whose isUrl is anything but "-1" is opened through
                                // PageJumper with the push's string form; a missing push or isUrl
                                // "-1" opens the module through CourseNavigator with its module,
                                // title, type and link.
                                if (modules.get(position).getPush() != null && !"-1".equals(modules.get(position).getPush().getIsUrl())) {
                                    PageJumper.getInstance().jump(getActivity(), new JumpParam()
                                            .setGtPush(modules.get(position).getPush().toString()));
                                } else {
                                    new CourseNavigator(modules.get(position).getModule(), modules.get(position).getTitle(),
                                            modules.get(position).getModuleType(), modules.get(position).getLink(), (BaseActivity) getActivity())
                                            .openTarget();
                                }
                            }
                        }
                    });
                }
                break;
            case 19:
                if (EmptyCheckUtils.isEmpty(activityGoods)) {
                    seckill_ll.setVisibility(View.GONE);
                } else {
                    // After the runnable reports that the first good has ended, timeIndex is -1,
                    // so this return stops the countdown and the labels keep the last value they
                    // showed.
                    if (timeIndex < 0 || timeIndex >= activityGoods.size()) return;
                    actualEndtime = activityGoods.get(timeIndex).getEndtime();
                    // Without this removal, a second index response during a countdown would start
                    // another chain and the labels would be updated by two runnables.
                    handler.removeCallbacks(runnable);
                    // For index 0 the section is shown and rebuilt with at most the first five
                    // goods; for example, 8 goods show entries 0 to 4.
                    if (timeIndex == 0) {
                        seckill_ll.setVisibility(View.VISIBLE);
                        CourseGridAdapter seckillAdapter = new CourseGridAdapter(context,
                                activityGoods.size() > 5 ? activityGoods.subList(0, 5) : activityGoods,
                                true);
                        seckill_lv.setAdapter(seckillAdapter);
                        com.wellera.fragments.HomeFragment.setHotPaperContainerHeight(seckill_lv, context, 60);
                    }
                    // The first run happens right away, so the labels are filled without waiting a
                    // second.
                    handler.post(runnable);

                }
                break;
            case 20:
                if (EmptyCheckUtils.isEmpty(recommendGoods)) {
                    recommend_ll.setVisibility(View.GONE);
                } else {
                    recommend_ll.setVisibility(View.VISIBLE);
                    // subList is a view over recommendGoods, not a copy; at most five goods are
                    // shown.
                    CourseGridAdapter recommendAdapter = new CourseGridAdapter(
                            context,
                            recommendGoods.size() > 5 ? recommendGoods.subList(0, 5) : recommendGoods,
                            true);
                    recommend_lv.setAdapter(recommendAdapter);
                    com.wellera.fragments.HomeFragment.setHotPaperContainerHeight(recommend_lv, context, 60);
                }
                break;
            case 21:
                if (EmptyCheckUtils.isEmpty(headNews)) {
                    head_news_ll.setVisibility(View.GONE);
                } else {
                    head_news_ll.setVisibility(View.VISIBLE);
                    // The click handler reads the item back through this adapter, so a position
                    // refers to the list this adapter was built on.
                    HeadNewsAdapter newsAdapter = new HeadNewsAdapter(headNews);
                    head_news_lv.setAdapter(newsAdapter);
                    head_news_lv.setOnItemClickListener(((parent, view, position, id) ->
                            onHeadNewsClick(newsAdapter, parent, view, position, id)));
                }
                break;
            case 17:
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /**
     * Opens FindDetailActivity in head-news mode with a fixed title, passing the clicked item
     * serialized into a bundle under otherData.
     */
    private void onHeadNewsClick(HeadNewsAdapter newsAdapter, AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        HeadNews item = newsAdapter.getNews(position);
        bundle.putSerializable("news", item);
        startActivity(new Intent(context, FindDetailActivity.class)
                .putExtra("toType", FindDetailActivity.FindDetailType.HEAD_NEWS)
                .putExtra("title", "精选头条")
                .putExtra("otherData", bundle));
    }

    /**
     * After its case, every response, including one with an unknown id, is passed on to the base
     * class.
     */
    @Override
    protected void onJsonResponse(JSONObject response, int requestId) throws Exception {
        switch (requestId) {
            case 22:
                ADMData admData = new Gson().fromJson(response.toString(), ADMData.class);
                if (!EmptyCheckUtils.isEmpty(admData.getList())) {
                    // Appends the fetched ads to whatever admList already holds.
                    admList.addAll(admData.getList());
                }
                if (admList.size() > 0) {
                    // The cache is a new ADMData that holds this fragment's admList itself, which
                    // the next creation's initData copies.
                    App.getInstance().adData = new ADMData();
                    App.getInstance().adData.setList(admList);
                    showAdm(admList);
                } else {
                    this.homepage_fl_adm.setVisibility(View.GONE);
                }
                break;
            case 337009:
                gzhInfo = new Gson().fromJson(response.toString(), AppGZHInfo.class);
                break;
            case 4897:
                dismissLoading();
                // bannerData is reset even when adList is absent, but message 16 is sent only when
                // adList exists, so without it the banner section stays as last drawn.
                bannerData = new ArrayList<>();
                JSONArray adList = response.optJSONArray("adList");
                if (adList != null) {
                    for (int i = 0; i < adList.length(); i++) {
                        JSONObject jsonObject = adList.optJSONObject(i);
                        // Keeps only entries with a non-empty imgUrl and position exactly
                        // topBanner; e.g. of three entries where one lacks imgUrl and one is a
                        // middleBanner, one banner is kept.
                        if (!TextUtils.isEmpty(jsonObject.optString("imgUrl"))
                                && "topBanner".equals(jsonObject.optString("position"))) {
                            bannerData.add(new Gson().fromJson(jsonObject.toString(), ViewPagerBanner.class));
                        }
                    }
                    handler.obtainMessage(16).sendToTarget();
                }
                JSONArray moduleArr = response.optJSONArray("moduleList");
                // Each list is rebuilt only when its key is present; a missing key leaves the old
                // field and sends no message, so that section is not redrawn.
                if (moduleArr != null) {
                    modules = new ArrayList<>();
                    for (int i = 0; i < moduleArr.length(); i++) {
                        modules.add(new Gson().fromJson(moduleArr.optString(i), Model.class));
                    }
                    handler.obtainMessage(18).sendToTarget();
                }
                JSONArray activityArr = response.optJSONArray("activityList");
                if (activityArr != null) {
                    activityGoods = new ArrayList<>();
                    for (int i = 0; i < activityArr.length(); i++) {
                        activityGoods.add(new Gson().fromJson(activityArr.optString(i), CourseGood.class));
                    }
                    // Points the countdown at the first activity good before message 19 reads it.
                    timeIndex = 0;
                    handler.obtainMessage(19).sendToTarget();
                }
                JSONArray recommendArr = response.optJSONArray("recommendList");
                if (recommendArr != null) {
                    recommendGoods = new ArrayList<>();
                    for (int i = 0; i < recommendArr.length(); i++) {
                        recommendGoods.add(new Gson().fromJson(recommendArr.optString(i), CourseGood.class));
                    }
                    handler.obtainMessage(20).sendToTarget();
                }
                JSONArray touTiaoArr = response.optJSONArray("touTiaoList");
                if (touTiaoArr != null) {
                    headNews = new ArrayList<>();
                    for (int i = 0; i < touTiaoArr.length(); i++) {
                        headNews.add(new Gson().fromJson(touTiaoArr.optString(i), HeadNews.class));
                    }
                    handler.obtainMessage(21).sendToTarget();
                }
                // When isShowGZHModal is "1", the isOpenApp preference, true when unset, is
                // written false once; later responses find it false and skip the write.
                if ("1".equals(response.optString("isShowGZHModal"))) {
                    if (prefs.getBoolean("isOpenApp", true)) {
                        PrefsHelper.PrefsEditor editor = prefs.edit();
                        editor.putBoolean("isOpenApp", false);
                        editor.apply();
                    }
                }
                break;
            default:
                break;
        }
        super.onJsonResponse(response, requestId);
    }

    /**
     * For the index request, hides loading, swaps in the no-network view and shows the
     * unknown-error toast; for other ids it only hides loading.
     */
    @Override
    protected void onRequestEnd(int id) {
        /**
         * 隐藏UI
         */
        dismissLoading();
        if (id == 4897) {
            setContentVisible(false);
            showToast(R.string.unknown_error);
        }
    }

    @Override
    protected void onRequestError(int id) {
        /**
         * 隐藏UI
         */
        dismissLoading();
        // Only a failed index request hides the content; the network toast appears only for id 1.
        if (id == 4897) {
            setContentVisible(false);
        }
        if (id == 1) {
            showToast(R.string.network_error);
        }
    }

    /**
     * Shows the authorization dialog once per pending WxConfig result: pendingType 1 passes true
     * and 0 passes false, and both reset it to -1 so a later resume does not show it again.
     * gzhName stays empty when gzhInfo has not arrived or has no name.
     */
    @Override
    public void onResume() {
        super.onResume();
        String gzhName = "";
        if (!EmptyCheckUtils.isEmpty(gzhInfo)) {
            gzhName = TextUtils.isEmpty(gzhInfo.getGzhName()) ? "" : gzhInfo.getGzhName();
        }
        if (WxConfig.pendingType == 1) {
            com.wellera.fragments.HomeFragment.showAuthorizedDialog(context, gzhName, true);
            WxConfig.pendingType = -1;
        } else if (WxConfig.pendingType == 0) {
            com.wellera.fragments.HomeFragment.showAuthorizedDialog(context, gzhName, false);
            WxConfig.pendingType = -1;
        }
        // Notifications off with launch status 2 lower the status to 1; any other status is left
        // alone.
        if (fragmentActivity != null) {
            if (!fragmentActivity.isNotificationEnabled(context)
                    && AppSettings.getInstance().getLaunchStatus(context) == 2) {
                AppSettings.getInstance().setLaunchStatus(context, 1);
            }
        }
    }

    /**
     * Remaining time is taken in milliseconds as end time minus server time minus the real time
     * passed since that server time was first seen. Both strings must parse as longs, or parseLong
     * throws. Hours are not capped, so 100 hours shows as 100.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            //倒计时几个小时
            String serverTime = App.getInstance().homeCourses.getServerTime();
            if (!TextUtils.equals(serverTime, countdownServerTime)) {
                countdownServerTime = serverTime;
                // elapsedRealtime keeps counting even when the wall clock is changed, so the
                // countdown is not affected by clock adjustments.
                countdownBase = SystemClock.elapsedRealtime();
            }
            // E.g. actualEndtime 1003725000 and serverTime 1000000000 with 0 ms elapsed give
            // 3725000 ms, that is 3725 s, shown as 01, :02: and 05.
            long remaining = Long.parseLong(actualEndtime) - Long.parseLong(serverTime)
                    - (SystemClock.elapsedRealtime() - countdownBase);
            if (remaining > 0) {
                remaining = remaining / 1000;
                long part = remaining % 60;
                // Single digits get a leading zero, so 5 becomes 05; the minutes label also
                // carries both colons.
                if (part < 10) {
                    seckill_sec_tv.setText("0" + part + "");
                } else {
                    seckill_sec_tv.setText(part + "");
                }
                remaining = remaining / 60;
                part = remaining % 60;
                if (part < 10) {
                    seckill_min_tv.setText(":0" + part + ":");
                } else {
                    seckill_min_tv.setText(":" + part + ":");
                }
                remaining = remaining / 60;
                if (remaining < 10) {
                    seckill_hours_tv.setText("0" + remaining + "");
                } else {

                    seckill_hours_tv.setText(remaining + "");
                }
                // Reposts itself every second while time remains. Case 19 removes any pending run
                // before starting a new one.
                handler.postDelayed(this, 1000);
            } else {
                // An expired countdown moves to the previous index and lets case 19 decide; from
                // index 0 that gives -1, which case 19 rejects, so no further run is posted.
                timeIndex = timeIndex - 1;
                handler.sendEmptyMessage(19);
            }
        }
    };
}
