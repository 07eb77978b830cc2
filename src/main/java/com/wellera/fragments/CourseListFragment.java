/*
 * Shows a paged list of course products for one big class and category, with swipe-to-refresh plus
 * the list's own pull-to-refresh and load-more. Each load posts bigClassId, categoryId, pagesize
 * and pageindex to the commoditylist endpoint. onCourseListResponse clears the cached courses on
 * page 1, appends the new page, and posts message 17 so onHandlerMessage hands the list to the
 * adapter. pageIndex is shared state: onRefresh resets it to 1, onLoadMore raises it, and
 * onRequestError steps it back when a later page fails. The first load waits until the view exists
 * and the fragment is visible.
 */
package com.wellera.fragments;

import app.adapter.CourseListAdapter2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.bean.SelectCourseData;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, XListView.XListViewListener {

    /**
     * 总类目 ID
     */
    private String bigClassId;
    /**
     * 子类目 ID
     */
    private String categoryId;

    private View rootView;
    private XListView listView;
    private ImageView emptyImage;
    private SwipeRefreshLayout refreshLayout;

    /**
     * 1-based page number sent as pageindex; it also decides whether a response replaces or
     * extends courses.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Holds every page loaded so far; list positions are one higher than indexes here because of
     * the header row.
     */
    private List<SelectCourseData.ListBean> courses = new ArrayList<>();
    private CourseListAdapter2 adapter;
    // fragment的显示标志
    private boolean visibleHint = false;
    // view加载前的标记
    private boolean viewHasCreate = false;

    /**
     * Stores both IDs under the keys bigclassid and categoryid, which onCreate reads back.
     */
    public static CourseListFragment newInstance(String bigClassId, String categoryId) {

        CourseListFragment fragment = new CourseListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("bigclassid", bigClassId);
        bundle.putString("categoryid", categoryId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            bigClassId = getArguments().getString("bigclassid");
            categoryId = getArguments().getString("categoryid");

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The hierarchy is inflated only once, but the listeners and a new adapter below are set
        // up on every onCreateView call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_list, container, false);

            listView = (XListView) rootView.findViewById(R.id.list_couse_lv);
            emptyImage = (ImageView) rootView.findViewById(R.id.no_data);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
            refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
            // Set before requestCoursesIfNeeded so that a fragment already marked visible loads at
            // once.
            viewHasCreate = true;
            requestCoursesIfNeeded();

        }
        refreshLayout.setOnRefreshListener(this);

        listView.setEmptyView(emptyImage);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // A new adapter is created each time the view is returned, and it stays empty until the
        // next message 17 hands it the cached courses.
        adapter = new CourseListAdapter2(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        emptyImage.setOnClickListener(v -> onEmptyClick(v));
        return rootView;
    }


    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {

        if (NetworkUtils.isConnected(context)) {

            // Position 0 is the refresh header and positions past courses.size() are footer rows,
            // so both are ignored; with 10 courses, positions 1 to 10 map to indexes 0 to 9.
            if (position == 0 || position > courses.size()) {
                return;
            }

            // 列表带有下拉刷新头部，position 需减 1
            LogUtils.d(pageName, "-------未改变的position：" + position + "-------");
            LogUtils.d(pageName, "-------添加下拉刷新与上拉加载功能导致数组越界，position-1处理，值为：" + (position - 1) + "-------");

            startActivity(new Intent(getContext(), CourseCatalogueActivity.class)
                    .putExtra("commodityId",
                            courses.get(position - 1).getId()
                    ));
        } else {
            showToast(R.string.network_error);
        }
    }


    private void onEmptyClick(View v) {
        requestCourses();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleHint = isVisibleToUser;
        requestCoursesIfNeeded();
    }

    private void requestCourses() {
        loadCourseList(true);
    }

    /**
     * Builds the request from the fields at call time, so pageIndex must already hold the wanted
     * page.
     */
    private void loadCourseList(boolean requestMode) {

        Map<String, String> params = new HashMap<>();
        params.put("bigclass", bigClassId);
        params.put("categoryid", categoryId);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));

        HttpUtils.request(context, pageName, App.baseUrl + "/commodity/commoditylist", "【选课】获取课程商品列表", params, response -> onCourseListResponse(response), error -> onCourseListError(error));
    }

    private void onCourseListResponse(String response) {

        dismissLoading();
        try {

            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.optInt("errcode") == 0) {

                // The refresh and load-more indicators stop, and the refresh time is stamped,
                // before the list data is read.
                finishLoading(true);
                // Page 1 replaces the list; any later page is added after the pages already
                // loaded.
                if (pageIndex == 1) {
                    courses.clear();
                }

                // Load-more stays on only while the current page is below the server's pagecount;
                // for example, pageIndex 3 with pagecount 3 turns it off. A missing pagecount
                // reads as 0, which also turns it off.
                if (pageIndex >= 1 && pageIndex < jsonObject.optInt("pagecount")) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                SelectCourseData selectCourses = new Gson().fromJson(jsonObject.toString(), SelectCourseData.class);

                if (selectCourses != null) {
                    if (selectCourses.getList() != null && selectCourses.getList().size() > 0) {
                        courses.addAll(selectCourses.getList());
                        // The adapter update happens in onHandlerMessage when message 17 arrives.
                        handler.obtainMessage(17).sendToTarget();

                    } else {
                        // An empty or missing list shows a message but leaves pageIndex unchanged.
                        showMessageDialog("暂无课程信息~");
                    }
                } else {
                    showMessageDialog("暂无课程信息~");
                }

            } else {
                showMessageDialog(jsonObject.optString("errmsg"));
                // A non-zero errcode or an unreadable body steps pageIndex back, so the next
                // load-more asks for the same page again.
                onRequestError(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onRequestError(0);
        }
    }


    private void onCourseListError(VolleyError volleyError) {
        dismissLoading();
        showToast(R.string.network_error);
        onRequestError(0);
    }


    private void loadCourses() {

        // When VideoSourceJumper.needReload is set, this load clears the flag after starting the
        // request; otherwise it goes through requestCourses.
        if (VideoSourceJumper.needReload) {

            loadCourseList(false);
            VideoSourceJumper.needReload = false;
        } else {
            requestCourses();
        }
    }

    private void requestCoursesIfNeeded() {

        // Called from both onCreateView and setUserVisibleHint, so the load starts from whichever
        // of them comes second.
        if (viewHasCreate && visibleHint) {
            loadCourses();
        }
    }
    @Override
    protected void onHandlerMessage(Message msg) {

        switch (msg.what) {

            // 刷新列表
            case 17:

                // Passes the shared courses list, which already holds every page loaded so far.
                adapter.setData(courses);

                refreshLayout.setRefreshing(false);
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /**
     * isRefreshTime is true only for a successful response, so the shown refresh time is that of
     * the last success.
     */
    private void finishLoading(boolean isRefreshTime) {

        listView.stopRefresh();
        listView.stopLoadMore();
        if (isRefreshTime) {
            // 设置刷新时间
            listView.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * OnRefreshListener SwipeRefreshLayout 下拉刷新
     */
    @Override
    public void onRefresh() {

        // Going back to page 1 makes the response replace the cached list rather than add to it.
        pageIndex = 1;
        dismissLoading();
        loadCourseList(false);
    }

    /**
     * XListViewListener 上拉加载更多
     */
    @Override
    public void onLoadMore() {

        // Advances before requesting; if the request fails, onRequestError moves it back, so 2
        // becomes 1 again.
        pageIndex += 1;
        requestCourses();
    }

    @Override
    protected void onRequestError(int id) {
        ((BaseActivity) getActivity()).hideLoading();
        // Never drops below 1, so a failed first page keeps pageIndex at 1.
        if (pageIndex > 1) {

            pageIndex -= 1;
        }
        finishLoading(false);
    }

    @Override
    protected void onRequestEnd(int id) {

        ((BaseActivity) getActivity()).hideLoading();
        if (pageIndex > 1) {

            pageIndex -= 1;
        }
        finishLoading(false);
    }
}
