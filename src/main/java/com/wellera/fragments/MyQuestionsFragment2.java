/*
 * Lists the courses of the current exam category and opens a course's question list through
 * CourseEntryHelper after a permission check. Both initViews and onResume send two requests. The
 * class-tabbar request (action 34453) has a "redDot" field that sets a badge on MainActivity's
 * bar. The course-list request (action 1824) is parsed with Gson in onJsonResponse and handed to
 * the handler, where a new adapter is set. Swipe refresh is only enabled while the list sits at
 * its very top. A reply with action 263 decides between opening the question list and offering a
 * purchase dialog.
 */
package com.wellera.fragments;

import app.adapter.CourseListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.MyQuestionListActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.bean.CourseList;
import com.wellera.utils.CourseEntryHelper;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 我的刷题 课程列表
 */
public class MyQuestionsFragment2 extends BaseFragment {

    private View rootView;
    private ListView listView;
    private View emptyView;
    /**
     * 当前选中的课程ID
     **/
    private String selectedCourseId;
    /**
     * 当前选中课程名
     **/
    private String selectedCourseName;
    private List<CourseList> courseList;
    private CourseListAdapter adapter;
    private ImageView moreView;
    private BaseActivity hostActivity;
    private String buyStatus;
    private boolean isBack;

    /**
     * When isBack is true, initViews hides the background view and the title bar.
     */
    public static MyQuestionsFragment2 newInstance(boolean isBack) {
        MyQuestionsFragment2 detailFragment = new MyQuestionsFragment2();
        Bundle args = new Bundle();
        args.putBoolean("isBack", isBack);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_questions_fragment, null, false);
        hostActivity = (BaseActivity) getActivity();
        isBack = getArguments().getBoolean("isBack", false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestClassTabbar();
        requestCourseList(true);
    }


    private void initViews() {
        if (isBack) {
            rootView.findViewById(R.id.main_view_background).setVisibility(View.GONE);
            rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
        listView = rootView.findViewById(R.id.listview);
        moreView = rootView.findViewById(R.id.act_myquestion_mores);
        emptyView = rootView.findViewById(R.id.no_questions_layout);
        listView = rootView.findViewById(R.id.listview);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // Pulling to refresh waits one second in onSwipeRefresh and then re-requests through
        // finishRefresh.
        swipeRefreshLayout.setOnRefreshListener(() -> this.onSwipeRefresh());
        courseList = new ArrayList<>();
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks less than 2000 ms after the last accepted click are ignored, and only
                // accepted clicks move lastClickTime. Example: clicks at 0, 1500 and 2100 ms open
                // courses at 0 and 2100 only.
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                selectedCourseId = ((CourseList) adapter.getItem(position)).getId();
                selectedCourseName = ((CourseList) adapter.getItem(position)).getTitle();

                // These extras use the same keys as the intent built for a 263 reply in
                // onHandlerMessage.
                Map<String, String> extras = new HashMap<>();
                extras.put("courseId", selectedCourseId);
                extras.put("courseName", selectedCourseName);
                extras.put("CategoryId", getCategoryId());
                CourseEntryHelper help = new CourseEntryHelper(MyQuestionsFragment2.this.context, getCategoryId(), selectedCourseId, ((CourseList) adapter.getItem(position)).getTitle(), MyQuestionListActivity.class);
                help.setExtras(extras);
                // categoryStudyType comes from the latest course-list reply and stays 0 until one
                // arrives.
                help.setMode(categoryStudyType);
                help.checkPermission("22");
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh stays disabled when the list has no child views. It is enabled only when
                // position 0 is first visible and its top edge is at 0, so a pull while scrolled
                // down scrolls the list instead.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        // Because onResume also calls these two methods, the first display sends each request
        // twice.
        requestClassTabbar();
        requestCourseList(true);
    }


    private VpSwipeRefreshLayout swipeRefreshLayout;

    /**
     * The delay keeps the refresh spinner visible for one second before finishRefresh runs.
     */
    private void onSwipeRefresh() {
        // 停止刷新
        swipeRefreshLayout.postDelayed(() -> finishRefresh(), 1000);

    }

    /**
     * The spinner is stopped right after the requests are sent, not when their replies arrive, and
     * no loading indicator is shown for them.
     */
    private void finishRefresh() {
        requestClassTabbar();
        requestCourseList(false);
        swipeRefreshLayout.setRefreshing(false);
    }

    private boolean hasRedDot = false;

    /**
     * Only a MainActivity host with a non-null mainBarAdapter gets the badge set; any other host
     * leaves it untouched.
     */
    public void updateRedDot(boolean has) {
        if (!(hostActivity instanceof MainActivity)) {
            return;
        }
        if (hostActivity != null) {
            if (((MainActivity) hostActivity).mainBarAdapter != null) {
                ((MainActivity) hostActivity).mainBarAdapter.setEightBadge(has);
            }
        }
    }

    /**
     * The reply comes back with action id 1824, and showLoading is passed through as sendRequest's
     * last argument to control the loading indicator.
     */
    private void requestCourseList(boolean showLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("examId", getCategoryId());
        map.put("uid", App.getAccount(context).getUid());
        map.put("type", "2");
        map.put("market", App.channel);
        map.put("dataType", "2");
        sendRequest(App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", map, 1824, true, showLoading);
    }

    public void requestClassTabbar() {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.channel);
        // The category here comes straight from homeCourses, while the course-list request uses
        // getCategoryId and its fallback order.
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("type", "8");
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        showLoading(false);
        // The reply is routed by action id 34453 and is sent without the loading indicator.
        sendRequest(App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", params, 34453, true, false);
    }


    private int categoryStudyType;

    /**
     * Prefers the bought category, falls back to homeCourses, and returns an empty string when
     * both are null.
     */
    private String getCategoryId() {
        String categoryId = "";
        if (App.getInstance().currentBuyedCategory != null) {
            categoryId = App.getInstance().currentBuyedCategory.getCategoryId();
        } else {
            if (App.getInstance().homeCourses != null) {
                categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            }
        }
        return categoryId;
    }

    long lastClickTime = 0;

    @Override
    protected void onJsonResponse(JSONObject json, int actionId) throws Exception {
        super.onJsonResponse(json, actionId);
        switch (actionId) {
            case 34453:
                // Only the string "1" turns the badge on; any other value or a missing field turns
                // it off.
                if (json.has("redDot")) {
                    if ("1".equals(json.optString("redDot"))) {
                        hasRedDot = true;
                    } else {
                        hasRedDot = false;
                    }
                } else {
                    hasRedDot = false;
                }
                updateRedDot(hasRedDot);

                break;
            case 1824:
                // optInt yields 0 when the field is absent.
                categoryStudyType = json.optInt("categoryStudyType");
                // clear empties the list object the current adapter still holds, and the field is
                // then replaced by the list Gson parses, so the two are no longer the same object.
                courseList.clear();
                Gson gson = new Gson();
                courseList = gson.fromJson(json.optString("courseList"), new TypeToken<List<CourseList>>() {
                }.getType());
                // Parsing happens here, and the adapter update is posted to the handler with the
                // same action id.
                handler.obtainMessage(1824).sendToTarget();
                break;
            case 263:
                buyStatus = json.optString("isBuy");
                handler.sendEmptyMessage(263);
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 1824:
                // Each reply builds a new adapter around the freshly parsed list instead of
                // updating the old one.
                adapter = new CourseListAdapter(context, courseList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            case 263:
                // A bought course opens the question list with the selected course's extras.
                // Otherwise a two-button dialog either opens the VIP courses screen or dismisses
                // the loading indicator.
                if ("1".equals(buyStatus)) {
                    Intent intent = new Intent(context, MyQuestionListActivity.class);
                    intent.putExtra("courseId", selectedCourseId);
                    intent.putExtra("courseName", selectedCourseName);
                    intent.putExtra("CategoryId", getCategoryId());
                    context.startActivity(intent);
                } else {
                    showTwoButtonDialog(null,
                            "您尚未购买课程，请先购买课程。", "立即购买",
                            new ConfirmDialog.ButtonClickListener() {

                                @Override
                                public void onButtonClick(int buttonId, View view) {
                                    startActivity(new Intent(getActivity(),
                                            VIPCoursesActivity.class));
                                }
                            }, "残忍拒绝", new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int buttonId, View view) {
                                    dismissLoading();
                                }
                            });
                }
                break;
        }
    }

}
