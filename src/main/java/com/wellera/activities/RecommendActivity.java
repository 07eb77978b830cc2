/*
 * Lists course commodities for a category, with course tabs as filters, pull-to-refresh and paging
 * when scrolled to the bottom. onCreate starts the course-tab request and the first commodity page
 * together. loadCommodities reads the shared fields isAllCourses, selectedCourseId, pageIndex and
 * clearExisting; tab selection, refresh and load-more set these fields first and then call it.
 * Each successful response replaces or extends recommendList and rebuilds the adapter, and a
 * failed page load moves pageIndex back.
 */
package com.wellera.activities;

import app.adapter.HomepageRecommendAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.HomepageRecommend;
import com.wellera.utils.HttpUtils;
import com.wellera.view.MyRecycleView;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity {

    private String categoryId;
    private MyRecycleView recyclerView;
    private NestedScrollView scrollView;
    private View bottomLayout;
    private TabLayout tabLayout;

    private HomepageRecommendAdapter adapter;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Grows across pages; the adapter and the item click handler both index into this same list.
     */
    private ArrayList<HomepageRecommend> recommendList = new ArrayList<>();
    /**
     * True sends "categoryid"; false sends "courseid" with selectedCourseId.
     */
    private boolean isAllCourses = true;
    /**
     * When true, the next response clears recommendList before it is checked for errors, so a
     * failed fresh load empties the list.
     */
    private boolean clearExisting = true;
    /**
     * Taken from "recordcount"; the scroll listener stops paging once recommendList reaches this
     * size.
     */
    private int totalCount = 0;
    private int pageIndex = 1;
    /**
     * Stops repeated bottom-scroll events from queuing more than one load; both request callbacks
     * reset it.
     */
    private boolean isLoadingMore = false;

    private List<HomeSelectCourse.CourseListBean> courseList;
    private String selectedCourseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        initRecommendViews();
        loadTabCourses();
        loadCommodities();
    }

    private void initRecommendViews() {
        tabLayout = findViewById(R.id.recommend_tablayout);
        recyclerView = findViewById(R.id.recommendrecyclerview);
        refreshLayout = findViewById(R.id.swrefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // Pull-to-refresh waits 1000 ms before refreshData runs.
        refreshLayout.setOnRefreshListener(() -> scheduleRefresh());

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off so the outer NestedScrollView does the scrolling, which is why
        // paging is detected on the scroll view.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setEmptyView(findViewById(R.id.no_data));

        bottomLayout = findViewById(R.id.recommend_bottomlayout);
        scrollView = findViewById(R.id.recommendestedscrollview);

        // The bottom is reached when scrollY equals the content height minus the viewport height;
        // for example, 3000 − 1800 = 1200.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // reached the bottom: show the end marker or load the next page
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // Once every record is loaded, the end marker appears instead of another
                    // request.
                    if (recommendList.size() >= totalCount) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else if (!isLoadingMore) {
                        isLoadingMore = true;
                        scheduleLoadMore();
                    }
                } else {
                    // Moving away from the bottom hides the end marker again.
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void scheduleLoadMore() {
        // The next page is requested after a 1000 ms delay, posted through refreshLayout.
        refreshLayout.postDelayed(() -> loadMore(), 1000);
    }

    private void loadMore() {
        // Paging needs a categoryId even when a single-course tab is selected.
        if (!TextUtils.isEmpty(categoryId)) {
            clearExisting = false;
            pageIndex++;
            loadCommodities();
        }
    }

    private void scheduleRefresh() {
        refreshLayout.postDelayed(() -> refreshData(), 1000);
    }

    private void refreshData() {
        if (!TextUtils.isEmpty(categoryId)) {
            clearExisting = true;
            pageIndex = 1;
            loadCommodities();
        }
        // The spinner stops right away rather than when the request finishes.
        refreshLayout.setRefreshing(false);
    }

    private void loadTabCourses() {
        // The same list object is reused if it exists; the examId comes from the app's
        // homeCourses.
        if (courseList == null) {
            courseList = new ArrayList<>();
        } else {
            courseList.clear();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("from", "androidapp");

        HttpUtils.request(context, logTag, App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // getInt throws when errcode is missing, and the catch below handles
                            // it, so no tabs are built.
                            int errcode = jsonObj.getInt("errcode");
                            if (errcode == 0) {
                                JSONArray courses = jsonObj.optJSONArray("courseList");
                                // An empty or missing courseList in the response falls back to a
                                // copy of the app's cached course list.
                                if (courses != null && courses.length() > 0) {
                                    for (int i = 0; i < courses.length(); i++) {
                                        HomeSelectCourse.CourseListBean bean = new Gson().fromJson(
                                                ((JSONObject) courses.get(i)).toString(), HomeSelectCourse.CourseListBean.class);
                                        courseList.add(bean);
                                    }
                                } else {
                                    courseList = new ArrayList<>(App.getInstance().homeCourses.getCourseList());
                                }
                                // Tabs are built only for errcode 0 or a network error; any other
                                // errcode leaves them unbuilt.
                                setupTabs();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure falls back to the cached course list as well.
                        courseList = new ArrayList<>(App.getInstance().homeCourses.getCourseList());
                        setupTabs();
                    }
                });
    }

    private void loadCommodities() {
        HashMap<String, String> params = new HashMap<>();
        if (isAllCourses) {
            params.put("categoryid", categoryId);
        } else {
            params.put("courseid", selectedCourseId);
        }
        params.put("pagesize", "10");
        params.put("pageindex", "" + pageIndex);
        // The page this request asked for is captured, so a rollback applies only if pageIndex has
        // not changed since; for example, a failed load of page 3 returns to 2, but a tab switch
        // to page 1 in the meantime is left untouched.
        final int requestedPage = pageIndex;

        HttpUtils.request(context, logTag, App.baseUrl + "/commodity/commoditylist",
                "【选课】获取课程商品列表", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        isLoadingMore = false;
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int errcode = jsonObj.optInt("errcode");
                            // Clearing happens before the errcode check, so a refresh or tab
                            // change removes old rows whatever the result.
                            if (clearExisting) {
                                recommendList.clear();
                            }
                            if (errcode == 0) {
                                totalCount = jsonObj.optInt("recordcount");
                                // Without a "list" key, the list stays as it was, or empty if it
                                // was just cleared.
                                if (jsonObj.has("list")) {
                                    JSONArray array = jsonObj.optJSONArray("list");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.optJSONObject(i);
                                        HomepageRecommend bean = new Gson().fromJson(item.toString(), HomepageRecommend.class);
                                        recommendList.add(bean);
                                    }
                                }
                                showRecommendList();
                            } else {
                                // Page 1 is never rolled back; only a later page that fails while
                                // still current is undone.
                                if (requestedPage > 1 && pageIndex == requestedPage) {
                                    pageIndex--;
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                showErrorDialog(jsonObj.optString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        isLoadingMore = false;
                        showToastById(R.string.network_error);
                        if (requestedPage > 1 && pageIndex == requestedPage) {
                            pageIndex--;
                        }
                    }
                });
    }

    private void showRecommendList() {
        // A new adapter is built on every success, so the list is redrawn from the start of
        // recommendList.
        adapter = new HomepageRecommendAdapter(context, recommendList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomepageRecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int data) {
                // The clicked position indexes recommendList, and its id is passed as
                // "commodityId".
                startActivity(new Intent(context, CourseCatalogueActivity.class)
                        .putExtra("commodityId", recommendList.get(data).getId()));
            }
        });
    }

    private void setupTabs() {
        // An "All" entry with id "-1" is put at index 0, so each tab position equals its index in
        // courseList.
        HomeSelectCourse.CourseListBean allCourses = new HomeSelectCourse.CourseListBean();
        allCourses.setId("-1");
        allCourses.setShortTitle("全部");
        courseList.add(0, allCourses);

        if (courseList != null && courseList.size() > 0) {
            tabLayout.removeAllTabs();
            for (int i = 0; i < courseList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle()));
            }
        }

        // Each call to setupTabs adds another listener to the same TabLayout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 filters by category; any other tab looks up its course at the same index
                // using getId(true).
                if (tab.getPosition() == 0) {
                    isAllCourses = true;
                } else {
                    isAllCourses = false;
                    selectedCourseId = courseList.get(tab.getPosition()).getId(true);
                }
                // Any tab change restarts from page 1 and replaces the list.
                clearExisting = true;
                pageIndex = 1;
                loadCommodities();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }
}
