/*
 * Shows a grid of course goods taken from the hosting BuyShopActivity's courseGoods list: either
 * all of them, or only those whose course ID matches the one given to newInstance. onCreate reads
 * the course ID and caches the activity. onCreateView inflates the layout once and builds the grid
 * and adapter, and setUserVisibleHint records whether the page is visible. refreshList fills the
 * adapter only after the view exists and the fragment is visible, so whichever of those two events
 * comes last triggers the first load; the no-data and no-network views also rerun it.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.adapter.CourseGoodsAdapter;

import com.wellera.R;
import com.wellera.activities.BuyShopActivity;
import com.wellera.bean.CourseGood;

import java.util.ArrayList;
import java.util.List;

public class BuyShopFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so a later onCreateView returns the same hierarchy and adapter
     * instead of building new ones.
     */
    private View contentView;
    private BuyShopActivity activity;
    private boolean visibleHint = false; // fragment显示的标志
    private boolean viewHasCreate = false; // view加载前的标志
    private String courseId; // 课程ID

    private GridView courseGridView; // 科目
    private CourseGoodsAdapter adapter; // 科目适配器
    private List<CourseGood> courseList; // 某一课程列表
    private RelativeLayout emptyNetworkLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs initViews and the first refresh only on the first inflation; later calls reuse
        // contentView.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_buy_shop, container, false);
            initViews();
            // Must be set before refreshList, which does nothing until both this flag and
            // visibleHint are true.
            viewHasCreate = true;
            refreshList();
        }
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BuyShopActivity) getActivity();

        if (getArguments() != null) {
            courseId = getArguments().getString("courseId");
        }
    }

    private void initViews() {

        // 购物车中 科目的网格
        courseGridView = (GridView) contentView.findViewById(R.id.course_split_xlv);
        emptyNetworkLayout = (RelativeLayout) contentView.findViewById(R.id.rl_network);
        contentView.findViewById(R.id.no_network_refresh).setOnClickListener(this);


        adapter = new CourseGoodsAdapter(getActivity());
        courseGridView.setAdapter(adapter);

        // The grid shows the no_data view by itself whenever the adapter reports no items.
        courseGridView.setEmptyView(contentView.findViewById(R.id.no_data));
        contentView.findViewById(R.id.no_data).setOnClickListener(v -> onNoDataClick(v));
    }

    private void onNoDataClick(View v) {
        refreshList();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleHint = isVisibleToUser;
        refreshList();
    }

    private void refreshList() {

        // Returns without change when the view is not built, the page is hidden, or the activity
        // has no goods yet; an empty goods list leaves the adapter as it was.
        if (viewHasCreate && visibleHint && activity.courseGoods != null && activity.courseGoods.size() > 0) {

            // courseList is reused across refreshes and cleared first, so repeated calls do not
            // stack duplicate entries.
            if (courseList == null) {
                courseList = new ArrayList<>();
            } else {
                courseList.clear();
            }
            // "-99" selects the unfiltered case, where the activity's list goes to the adapter
            // directly instead of a filtered copy.
            if (courseId.equals("-99")) {
                adapter.setData(activity.courseGoods);
                adapter.notifyDataSetChanged();
            } else {
                // Keeps goods whose getCourseId equals courseId; for example, goods with course
                // IDs A, B, A and a courseId of A give a two-item list.
                for (int i = 0; i < activity.courseGoods.size(); i++) {

                    if (activity.courseGoods.get(i).getCourseId().equals(courseId)) {
                        courseList.add(activity.courseGoods.get(i));
                    }
                }
                adapter.setData(courseList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores courseId in the arguments bundle, where onCreate reads it back.
     */
    public static BuyShopFragment newInstance(String courseId) {

        BuyShopFragment fragment = new BuyShopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network_refresh:
                refreshList();
                break;
        }
    }
}
