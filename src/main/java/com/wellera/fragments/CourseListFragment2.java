/*
 * Lists one course's goods page by page in a list view, fetched from the commodity-list endpoint
 * for the courseId given to newInstance. The first request waits until the view exists and the
 * fragment is visible to the user. After that, the swipe layout's pull-to-refresh restarts from
 * page 1, and the list's load-more requests the next page. Responses are merged into courseGoods,
 * and a page count derived from the total decides whether load-more stays on. The adapter is then
 * fed through the handler, and any failure rolls back the page and shows the no-network layout.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CourseListAdapter3;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.CourseGood;
import com.wellera.utils.DateUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListFragment2 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, XListView.XListViewListener {
    private View rootView;
    private RelativeLayout networkLayout;
    private XListView courseListView;
    private CourseListAdapter3 adapter;
    /**
     * 1-based page for the next request; raised by onLoadMore, reset to 1 by onRefresh, lowered
     * again after a failure.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int totalPages;
    /**
     * Goods from every page loaded so far, passed as a whole to the adapter in onHandlerMessage.
     */
    private List<CourseGood> courseGoods = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private int courseId;
    private String isRecommend = "0";
    private String isHomePage = "0";
    /**
     * loadIfVisible requests only when both flags are true, since the visibility hint may come
     * before or after the view is built.
     */
    private boolean userVisible = false;
    private boolean viewCreated = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so initViews and the first load check do not
        // repeat on later calls.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.bk_featured_course_fragment_child_layout, container, false);
            initViews();
            viewCreated = true;
            loadIfVisible();
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Set only when newInstance supplied arguments; otherwise courseId remains 0.
            courseId = getArguments().getInt("courseId");
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        courseListView = rootView.findViewById(R.id.course_split_xlv);
        networkLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter = new CourseListAdapter3(context);
        courseListView.setAdapter(adapter);
        // Pulling the swipe layout calls onRefresh; the list's own pull-to-refresh is disabled
        // below, so this is the only refresh gesture.
        refreshLayout.setOnRefreshListener(this);
        courseListView.setEmptyView(rootView.findViewById(R.id.no_data));
        courseListView.setPullLoadEnable(true);
        courseListView.setPullRefreshEnable(false);
        courseListView.setXListViewListener(this);
        rootView.findViewById(R.id.no_data).setOnClickListener(this::onEmptyViewClick);
    }

    private void onEmptyViewClick(View v) {
        requestCourseGoods(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        loadIfVisible();
    }

    /**
     * Runs from onCreateView and from every visibility change, so becoming visible again
     * re-requests the current page.
     */
    private void loadIfVisible() {
        if (viewCreated && userVisible) {
            requestCourseGoods(false);
        }
    }

    public static CourseListFragment2 newInstance(int courseId) {
        CourseListFragment2 objFragment = new CourseListFragment2();
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        objFragment.setArguments(args);
        return objFragment;
    }

    private void setNetworkAvailable(boolean available) {
        if (available) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * Uses the current pageIndex and pageSize, the app-wide category id and the user's uid;
     * request code 2305 routes the reply back to onJsonResponse, and a loading indicator is asked
     * for only when loading more.
     */
    private void requestCourseGoods(boolean showLoading) {
        HashMap<String, String> map = new HashMap<>(7);
        map.put("market", App.channel);
        map.put("isHomePage", isHomePage);
        map.put("pageSize", String.valueOf(pageSize));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("courseId", String.valueOf(courseId));
        map.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        map.put("isRecommend", isRecommend);
        map.put("uid", App.getAccount(context).getUid());
        sendRequest(App.baseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", map, 2305, true, showLoading);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int flag) {
        // List indicators and the swipe spinner are stopped first so they clear even when parsing
        // fails.
        finishLoading(true);
        setNetworkAvailable(true);
        if (flag == 2305) {
            try {
                JSONArray ary = json.optJSONArray("commodityList");
                if (ary != null && ary.length() > 0) {
                    // Page 1 starts the list over; later pages are appended.
                    if (1 == pageIndex) {
                        courseGoods.clear();
                    }
                    for (int i = 0; i < ary.length(); i++) {
                        courseGoods.add(new Gson().fromJson(ary.optJSONObject(i).toString(), CourseGood.class));
                    }
                }else if (1 == pageIndex) {
                    // An absent or empty array clears the whole list only when loading page 1.
                    courseGoods.clear();
                }
                // Page count is count divided by pageSize, rounded up, with count 0 giving one
                // page: count 25 gives 3 pages, count 30 gives 3, count 0 gives 1.
                int count = json.optInt("count");
                if (count > 0 && count % pageSize == 0) {
                    totalPages = count / pageSize;
                } else {
                    totalPages = count / pageSize + 1;
                }
                // Load-more is enabled only while pages remain, e.g. on pages 1 and 2 of 3 but not
                // on page 3.
                if (pageIndex >= 1 && pageIndex < totalPages) {
                    courseListView.setPullLoadEnable(true);
                } else {
                    courseListView.setPullLoadEnable(false);
                }
                // The adapter update happens later in onHandlerMessage rather than here.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHandlerMessage(Message message) {
        super.onHandlerMessage(message);
        if (message.what==1){
            adapter.setData(courseGoods);
            // The swipe spinner is stopped again after the data is bound.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * true records the current time as the last refresh time; false, passed on failure, leaves the
     * earlier time shown.
     */
    private void finishLoading(boolean isLoadeFinish) {
        courseListView.stopRefresh();
        courseListView.stopLoadMore();
        if (isLoadeFinish) {
            courseListView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onRequestError(int flag) {
        // Reverts the page raised by onLoadMore so a retry asks for the same page; pageIndex never
        // drops below 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
        setNetworkAvailable(false);
    }

    @Override
    protected void onRequestEnd(int flag) {
        // The end callback is handled exactly like a request error.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
        setNetworkAvailable(false);
    }

    @Override
    public void onRefresh() {
        LogUtils.log(pageName, "课程商品----下拉刷新开始！");
        // Back to page 1 so the response replaces the list.
        pageIndex = 1;
        requestCourseGoods(false);
    }

    @Override
    public void onLoadMore() {
        LogUtils.log(pageName, "课程商品----上拉加载更多开始！");
        // Raised before sending so the request names the next page.
        ++pageIndex;
        requestCourseGoods(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_network_refresh) {
            requestCourseGoods(false);
        }
    }
}
