/*
 * Shows a paged list of public live classes for one exam category, with course tabs that filter
 * the list. onCreate reads categoryId, wires the views, then requests the course list (which
 * builds the tabs) and page 1 of the classes. Pull-to-refresh, reaching the bottom of the scroll
 * view and selecting a tab all end in loadLivePage. They share pageIndex, isRefresh,
 * isLoadingMore, allCourses and courseId, and loadLivePage reads these to build its request. It
 * then either replaces or appends to liveList and, on failure, rolls back the page number.
 */
package com.wellera.activities;

import app.adapter.PublicLiveAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.HomepagePublicLive;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公开课列表页面
 */
public class PublicClassListActivity extends BaseActivity {
    private VpSwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private TabLayout recommendTabLayout;
    private RecyclerView recyclerView;//展示公开课列表
    private PublicLiveAdapter liveAdapter;//公开课列表适配器
    private View bottomLayout;//已加载全部数据时显示的底部布局
    private RelativeLayout tipsLayout;//数据为空时显示的提示布局

    /**
     * Read from the intent extra. loadMore and refreshData do nothing while it is empty, but the
     * first loadLivePage call from onCreate sends it as it is.
     */
    private String categoryId;//考试id
    private String courseId;//课程id
    /**
     * When true, loadLivePage leaves courseId out of the request. The tab listener sets it for
     * position 0 and clears it for any other tab.
     */
    private boolean allCourses = true;//true表示全部课程
    /**
     * Decides two things in loadLivePage's callbacks: whether liveList is cleared before the new
     * rows are added, and whether a failed request steps pageIndex back.
     */
    private boolean isRefresh = true;//判断是否为下拉刷新
    /**
     * Set when a bottom scroll starts a load and cleared in both callbacks of loadLivePage, so
     * further bottom scrolls during the 1 s delay and the request start no second load.
     */
    private boolean isLoadingMore = false;//是否正在加载更多
    /**
     * Total row count reported by the server, compared with liveList.size() to tell whether every
     * page is loaded. It stays 0 until the first response, so a bottom scroll before then shows
     * the footer instead of loading.
     */
    private int recordCount = 0;//返回的列表数据的总条数
    /**
     * Starts at 1. loadMore increments it before requesting, refresh and tab changes reset it to
     * 1, and failures during load-more decrement it again.
     */
    private int pageIndex = 1;//第几页数据
    /**
     * Given to liveAdapter in bindViews and then only cleared or appended to in place, followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HomepagePublicLive> liveList = new ArrayList<>();
    private List<HomeSelectCourse.CourseListBean> courseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulic_class_list);

        categoryId=getIntent().getStringExtra("categoryId");
        bindViews();
        // Both requests are asynchronous, so the tabs and the first page of classes can arrive in
        // either order.
        loadCourseList();
        loadLivePage();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // When the dark status-bar theme cannot be applied, a fixed colour value is set instead.
        if (!PermissionUtils.setStatusBarDarkTheme(this,true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    private void bindViews() {
        recommendTabLayout = (TabLayout) findViewById(R.id.recommend_tablayout);
        recyclerView = (RecyclerView) findViewById(R.id.recommendrecyclerview);
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swrefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(() -> PublicClassListActivity.this.scheduleRefresh());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The RecyclerView sits inside the NestedScrollView and does not scroll itself. Reaching
        // the end of the list is therefore detected by the scroll view's listener below.
        recyclerView.setNestedScrollingEnabled(false);
        liveAdapter = new PublicLiveAdapter(context, liveList);
        recyclerView.setAdapter(liveAdapter);
        tipsLayout = (RelativeLayout) findViewById(R.id.tips_ll);
        bottomLayout = (View) findViewById(R.id.recommend_bottomlayout);
        scrollView = (NestedScrollView) findViewById(R.id.recommendestedscrollview);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                /** 滑动到底的判断条件:  垂直滚动的距离 == child的高度 - 控件本身的高度 */
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())
                {
                    // At the bottom, either show the "all loaded" footer or start one load-more.
                    // Example: recordCount 23 with 20 rows loaded starts page 3; once 23 rows are
                    // loaded, the next bottom scroll shows the footer.
                    if(liveList.size()>=recordCount)
                    {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else if (!isLoadingMore)
                    {
                        isLoadingMore = true;
                        scheduleLoadMore();
                    }
                } else {
                    // Any position other than the exact bottom hides the footer again.
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 上拉加载更多
     */
    private void scheduleLoadMore() {
        // Runs loadMore on the main thread after 1 s; isLoadingMore was already set by the caller.
        refreshLayout.postDelayed(() -> PublicClassListActivity.this.loadMore(), 1000);
    }

    private void loadMore() {
        if (!TextUtils.isEmpty(categoryId)) {
            isRefresh = false;
            // Example: after page 2 has loaded, pageIndex goes from 2 to 3, and with isRefresh
            // false the new rows are appended to liveList.
            pageIndex++;
            loadLivePage();
        }
    }

    /**
     * 下拉刷新
     */
    private void scheduleRefresh() {
        refreshLayout.postDelayed(() -> PublicClassListActivity.this.refreshData(), 1000);
    }

    private void refreshData() {
        if (!TextUtils.isEmpty(categoryId)) {
            isRefresh = true;
            pageIndex = 1;
            loadLivePage();
        }
        // Stops the spinner right after the request is sent, without waiting for the response, and
        // also when categoryId is empty.
        refreshLayout.setRefreshing(false);
    }

    /**
     * 加载首页课程列表数据
     */
    private void loadCourseList() {
        // Reuses the list on later calls so that existing references see the new contents.
        if (courseList == null) {
            courseList = new ArrayList<>();
        } else {
            courseList.clear();
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // The exam id comes from the global homeCourses, not from this activity's categoryId.
        params.put("examId", App.getInstance().homeCourses.getCategoryId() + "");
        params.put("from", "androidapp");
        HttpUtils.request(context, logTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                int errcode = json.getInt("errcode");
                if (errcode == 0) {
                    JSONArray jarr = json.optJSONArray("courseList");
                    // A missing or empty courseList array falls back to a copy of the global
                    // course list. A non-zero errcode or a JSONException builds no tabs at all.
                    if (jarr != null && jarr.length() > 0) {
                        for (int i = 0; i < jarr.length(); i++) {
                            courseList.add(new Gson().fromJson(((JSONObject) jarr.get(i)).toString(), HomeSelectCourse.CourseListBean.class));
                        }
                    } else {
                        courseList = new ArrayList<>(App.getInstance().homeCourses.getCourseList());
                    }
                    setupCourseTabs();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            //接口出错，使用全局课程列表
            courseList = new ArrayList<>(App.getInstance().homeCourses.getCourseList());
            setupCourseTabs();
        });
    }

    private void loadLivePage() {
        HashMap<String, String> params = new HashMap<>();
        // Only a specific course tab narrows the list; "all" sends no courseId.
        if (!allCourses) {//全部课程的话courseId为空，其它的按照选择加参数
            params.put("courseId", courseId);
        }
        params.put("categoryId", categoryId);
        // Fixed page size of 10 rows, which pageindex counts in.
        params.put("pagesize", "10");
        params.put("pageindex", pageIndex+"");
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // The loading indicator is hidden again in both callbacks.
        showLoadingDefault(true);
        HttpUtils.request(context, logTag, App.baseUrl + "/zypublicclass/getLiveList", "公开课列表", params, response -> {
            hideLoading();
            isLoadingMore = false;
            try {
                JSONObject json = new JSONObject(response);
                int errcode = json.optInt("errcode");
                // The clear happens before errcode is checked, so a refresh answered with a
                // non-zero errcode ends with an empty list once the adapter is notified below.
                if (isRefresh)
                {
                    liveList.clear();
                }
                if (errcode == 0)
                {
                    // A missing recordcount reads as 0, which makes the next bottom scroll show
                    // the footer.
                    recordCount = json.optInt("recordcount");
                    if(json.has("list"))
                    {
                        JSONArray array = json.optJSONArray("list");
                        for (int i = 0; i <array.length() ; i++) {
                            liveList.add(new Gson().fromJson(array.optJSONObject(i).toString(), HomepagePublicLive.class));
                        }
                    }
                    // The empty-state tips show only when no rows remain after this response,
                    // whether it was a refresh or an append.
                    if( liveList.size()==0)
                    {
                        tipsLayout.setVisibility(View.VISIBLE);
                    }else
                    {
                        tipsLayout.setVisibility(View.GONE);
                    }
                    liveAdapter.notifyDataSetChanged();
                }else
                {
                    if (!isRefresh) {
                        // Rolls back the page that failed so the next load-more asks for it again.
                        // Example: a failed page 3 leaves pageIndex 2, and the next loadMore
                        // requests 3.
                        pageIndex--;
                    }
                    liveAdapter.notifyDataSetChanged();
                    showErrorDialog(json.optString("errmsg"));
                }
            } catch (JSONException e) {
                // On a JSONException the loading flags are already reset, but pageIndex is not
                // rolled back.
                e.printStackTrace();
            }
        }, error -> {
            hideLoading();
            isLoadingMore = false;
            if (!isRefresh) {
                pageIndex--;
            }
            // For a network error on a refresh, liveList is left as it was.
            showToastById(R.string.network_error);
        });
    }

    /**
     * Builds one tab per entry of courseList and attaches a listener that reloads page 1 of the
     * classes for the selected course.
     */
    private void setupCourseTabs() {
        HomeSelectCourse.CourseListBean bean = new HomeSelectCourse.CourseListBean();
        bean.setId("-1");
        bean.setShortTitle("全部");
        // The inserted "all" entry shifts every course up by one, so tab position equals the index
        // into courseList, which the listener relies on.
        courseList.add(0, bean);//在0的位置添加一条，即为“全部“
        if (courseList != null && courseList.size() > 0) {
            // Existing tabs are removed first so each entry appears exactly once.
            recommendTabLayout.removeAllTabs();
            for (int i = 0; i < courseList.size(); i++) {
                recommendTabLayout.addTab(recommendTabLayout.newTab().setText(courseList.get(i).getShortTitle()));
            }
        }
        // The listener is attached after the tabs are added, so TabLayout's automatic selection of
        // the first added tab triggers no load; onCreate already requested page 1.
        recommendTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    allCourses = true;//全部
                } else {
                    allCourses = false;
                    // Positions above 0 map directly to courseList entries because of the "all"
                    // entry at index 0.
                    courseId = courseList.get(position).getId(true);
                }
                // A tab change always starts again from page 1 and replaces the current list.
                isRefresh = true;
                pageIndex = 1;
                loadLivePage();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
