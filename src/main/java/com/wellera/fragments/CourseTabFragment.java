/*
 * Loads up to ten goods of one course in the home category and shows them in a grid, with the
 * no_data view while the grid is empty. onCreateView reads the course and page index from the
 * arguments, passes the page view to the pager, builds the adapter and sends request 2305. The
 * response fills courseGoods. Handler message 2305 then hands them to the adapter and, when this
 * page is the one on screen, asks the pager to update its height for it.
 */
package com.wellera.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.CourseGridAdapter;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.CourseGood;
import com.wellera.tools.myGridView.MyGridView;
import com.wellera.view.CustomScrollViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One course's page of the time-limited free courses: the course goods in a grid. The pager takes
 * the height of this page once its goods are shown.
 */
@SuppressLint("ValidFragment")
public class CourseTabFragment extends BaseFragment {

    private int courseId;
    private int position;
    private CustomScrollViewPager viewPager;
    private CourseGridAdapter adapter;
    /**
     * Filled in onJsonResponse and read in onHandlerMessage; the adapter is given this same list
     * object.
     */
    private List<CourseGood> courseGoods = new ArrayList<>();

    public CourseTabFragment() {
    }

    /** viewPager isn't kept: onCreateView takes the pager from its container. */
    public CourseTabFragment(int courseId, int position, CustomScrollViewPager viewPager) {
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_tab, container, false);
        // read here, as a page the system recreates has only its arguments; its container is the pager
        courseId = getArguments().getInt("courseId");
        position = getArguments().getInt("position");
        // The cast holds only while the container is a CustomScrollViewPager; setPage hands it
        // this page's view together with the page's position.
        viewPager = (CustomScrollViewPager) container;
        viewPager.setPage(position, view);
        MyGridView gridView = view.findViewById(R.id.course_tab_gv);
        gridView.setEmptyView(view.findViewById(R.id.no_data));
        adapter = new CourseGridAdapter(context);
        gridView.setAdapter(adapter);
        requestCourseGoods();
        return view;
    }

    private void requestCourseGoods() {
        HashMap<String, String> map = new HashMap<>(7);
        map.put("market", App.channel);
        map.put("isHomePage", "0");
        map.put("pageSize", "10");
        map.put("pageIndex", "1");
        map.put("courseId", String.valueOf(courseId));
        // The category comes from the app-wide home course, so tabs of one category ask with the
        // same categoryId and differ only in courseId.
        map.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        map.put("isRecommend", "0");
        map.put("uid", App.getAccount(context).getUid());
        // 2305 is the flag that onJsonResponse and onHandlerMessage both match on.
        sendRequest(App.baseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", map, 2305);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int flag) {
        if (flag == 2305) {
            // Cleared first so a repeated response replaces the goods instead of adding to them. A
            // reply without commodityList leaves the list empty, and the grid then shows no_data.
            courseGoods.clear();
            JSONArray ary = json.optJSONArray("commodityList");
            if (ary != null) {
                for (int i = 0; i < ary.length(); i++) {
                    courseGoods.add(new Gson().fromJson(ary.optJSONObject(i).toString(), CourseGood.class));
                }
            }
            // The adapter is not touched here; the goods reach it only when the handler delivers
            // this message.
            handler.sendEmptyMessage(2305);
        }
    }

    @Override
    protected void onHandlerMessage(Message message) {
        super.onHandlerMessage(message);
        if (message.what == 2305) {
            adapter.setData(courseGoods);
            // Only the page on screen updates the pager height; goods arriving for another page
            // leave it alone.
            if (viewPager != null && viewPager.getCurrentItem() == position) {
                viewPager.updateHeight(position);
            }
        }
    }
}
