/*
 * Shows one course's goods in a paged grid, fetched from the commodity-list endpoint for the
 * courseId passed to newInstance. The first request is sent only once the view exists and the
 * fragment is visible to the user. Later requests come from load-more, the no-network refresh
 * button or a tap on the empty view. Each response is merged into courseGoods by page, and
 * pageIndex and totalPages decide whether load-more stays enabled. The adapter is updated
 * afterwards through the handler, while a failed request rolls pageIndex back one page and shows
 * the no-network layout.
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

import app.adapter.CourseGridAdapter;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.CourseGood;
import com.wellera.utils.DateUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.xlist.XGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseGridFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, XGridView.OnGridLoadMoreListener {
    private View rootView;
    private RelativeLayout networkLayout;
    private XGridView gridView;
    private CourseGridAdapter adapter;
    /**
     * 1-based page asked for by the next request; onLoadMore raises it, onRefresh resets it, and a
     * failed request steps it back.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int totalPages;
    /**
     * Goods gathered across the loaded pages; onHandlerMessage hands this same list to the
     * adapter.
     */
    private List<CourseGood> courseGoods = new ArrayList<>();
    private int courseId;
    private String isRecommend = "0";
    private String isHomePage = "0";
    /**
     * Both flags must be true before loadIfVisible sends a request, because setUserVisibleHint can
     * arrive before or after onCreateView.
     */
    private boolean userVisible = false;
    private boolean viewCreated = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a later call returns it as is, and initViews and the first
        // visibility check run only once per instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.featured_course_fragment_child_layout, container, false);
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
            // Written by newInstance; if the fragment has no arguments, courseId stays 0.
            courseId = getArguments().getInt("courseId");
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        gridView = rootView.findViewById(R.id.course_split_xlv);
        networkLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter = new CourseGridAdapter(context);
        gridView.setAdapter(adapter,true);
        gridView.setEmptyView(rootView.findViewById(R.id.no_data));
        gridView.setPullLoadEnable(true);
        // Only bottom load-more is used on the grid; pull-to-refresh there is turned off.
        gridView.setPullRefreshEnable(false);
        gridView.setXListViewListener(this);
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
     * Called from both onCreateView and setUserVisibleHint, so each time the fragment becomes
     * visible again it re-requests the current pageIndex.
     */
    private void loadIfVisible() {
        if (viewCreated && userVisible) {
            requestCourseGoods(false);
        }
    }

    public static CourseGridFragment newInstance(int courseId) {
        CourseGridFragment objFragment = new CourseGridFragment();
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
     * Builds the query from the current pageIndex and pageSize, takes categoryId from the app-wide
     * homeCourses, and tags the call with request code 2305 so onJsonResponse can recognise the
     * reply; showLoading is true only for load-more.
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
        // Both grid indicators stop and the refresh time is recorded before any parsing, so they
        // are cleared even if parsing throws.
        finishLoading(true);
        setNetworkAvailable(true);
        if (flag == 2305) {
            try {
                JSONArray ary = json.optJSONArray("commodityList");
                if (ary != null && ary.length() > 0) {
                    // Page 1 replaces the list; later pages append to it.
                    if (1 == pageIndex) {
                        courseGoods.clear();
                    }
                    for (int i = 0; i < ary.length(); i++) {
                        courseGoods.add(new Gson().fromJson(ary.optJSONObject(i).toString(), CourseGood.class));
                    }
                }else{
                    courseGoods.clear();
                }
                // Ceiling division of count by pageSize, except that count 0 still yields one
                // page: count 25 gives 25/10+1 = 3, count 20 gives exactly 2, count 0 gives 1.
                int count = json.optInt("count");
                if (count > 0 && count % pageSize == 0) {
                    totalPages = count / pageSize;
                } else {
                    totalPages = count / pageSize + 1;
                }
                // Load-more stays on while pages remain: with totalPages 3 it is enabled on pages
                // 1 and 2 and disabled on page 3.
                if (pageIndex >= 1 && pageIndex < totalPages) {
                    gridView.setPullLoadEnable(true);
                } else {
                    gridView.setPullLoadEnable(false);
                }
                // The adapter is given the list in onHandlerMessage rather than here.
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
        }
    }

    /**
     * true also stamps the current time as the last refresh time; false, used on failure, leaves
     * the previous time shown.
     */
    private void finishLoading(boolean isLoadeFinish) {
        gridView.stopRefresh();
        gridView.stopLoadMore();
        if (isLoadeFinish) {
            gridView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestError(int flag) {
        // Undoes the increment from onLoadMore so the next attempt asks for the same page; page 1
        // is never lowered.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
        setNetworkAvailable(false);
    }

    @Override
    protected void onRequestEnd(int flag) {
        // The end callback takes the same path as a request error.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
        setNetworkAvailable(false);
    }

    @Override
    public void onRefresh() {
        LogUtils.log(pageName, "课程商品----下拉刷新开始！");
        // Restarting from page 1 makes the response replace the list instead of appending.
        pageIndex = 1;
        requestCourseGoods(false);
    }

    @Override
    public void onLoadMore() {
        LogUtils.log(pageName, "课程商品----上拉加载更多开始！");
        // Incremented before sending so the query names the following page.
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
