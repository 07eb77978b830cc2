/*
 * Shows the goods a coupon can be used on, optionally narrowed to one course picked from a side
 * panel of exams and courses. Three modes, chosen from the isBkkt flag and the commodity type
 * extra, decide the endpoint, the JSON key and whether rows go into commodityList or shopBkktList;
 * every branch repeats that same test. Replies arrive in onJsonResponse by request code (773 for
 * goods, 1824 for courses), and UI work is routed through handler messages: 33 refreshes the
 * course grid, 49 redraws the goods list or the empty view, and 65 reloads goods from page one.
 * pageIndex and pageCount drive paging across refresh, load-more and error rollback.
 */
package com.wellera.activities;

import app.adapter.ExamCourseAdapter;
import app.adapter.ShoppingAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.FanliCategory;
import com.wellera.bean.Shopping;
import com.wellera.utils.DateUtils;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommondityChooseActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    /**
     * Flat list behind the course grid: one header row (isTitle true) for the current exam
     * followed by that exam's courses, rebuilt on each 1824 reply.
     */
    private List<FanliCategory.ExamListBean.CourseListBean> courseList = new ArrayList<>();
    private RelativeLayout chooseCommodityLayout, screenLayout;
    private TextView screenTitleTv, noShoppingView;
    private RecyclerView screenRightRv;
    private ExamCourseAdapter titleAdapter;
    /**
     * pageSize is sent with every goods request and also divides the server's count in
     * parsePageCount; pageCount stays 0 until the first 773 reply.
     */
    private int pageIndex = 1, pageSize = 100, pageCount;
    private XListView commodityListView;
    private ShoppingAdapter commodityAdapter;
    /**
     * Only one of these lists is used on a given screen: shopBkktList when isBkkt is set with type
     * "3" or when the type is empty, and commodityList for any other non-empty type.
     */
    private List<Shopping> commodityList = new ArrayList<>();
    private List<Shopping.ShopBkkt> shopBkktList = new ArrayList<>();
    /**
     * The grid cell currently shown as selected; it is cleared when another course is picked or
     * when the grid is rebuilt.
     */
    private View selectedView;
    private int scrollPosition = 0;
    /**
     * hasCourseFilter turns true the first time a request carries a courseId and is never reset;
     * it keeps the filter bar visible when a filtered result is empty.
     */
    private boolean isMyCoupon, hasCourseFilter = false, isBkkt = false;
    private String couponEndTime,couponType,needMoney,couponId,courseId,commodityType,examId,discountMoney;
    private FanliCategory.ExamListBean.CourseListBean selectedCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commonditychoose);
        // All launch extras are read before the first request, because loadCommodities puts
        // couponId, the mode flags and the type into its parameters; the type is read under the
        // key commidityType.
        couponId = getIntent().getStringExtra("couponId");
        isBkkt = getIntent().getBooleanExtra("isBkkt", false);
        isMyCoupon = getIntent().getBooleanExtra("isMyCoupon", false);
        commodityType = getIntent().getStringExtra("commidityType");
        discountMoney = getIntent().getStringExtra("discountMoney");
        couponEndTime = getIntent().getStringExtra("endTime");
        couponType = getIntent().getStringExtra("couponType");
        needMoney = getIntent().getStringExtra("needMoney");
        // Page 1 of the goods and the course grid for the home category are both requested while
        // the activity is created.
        loadCommodities();
        bindViews();
        initGridAndExams();
    }

    private void bindViews() {
        chooseCommodityLayout = (RelativeLayout) findViewById(R.id.choose_commodity);
        chooseCommodityLayout.setOnClickListener(this);
        screenTitleTv = (TextView) findViewById(R.id.screen_title_tv);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        screenLayout = (RelativeLayout) findViewById(R.id.screen_rl);
        screenRightRv = (RecyclerView) findViewById(R.id.screen_right_rv);
        commodityListView = (XListView) findViewById(R.id.my_coupon_cando_list);
        // Both pull gestures start enabled; pull-load is switched off later once the last page has
        // been reached.
        commodityListView.setPullLoadEnable(true);
        commodityListView.setPullRefreshEnable(true);
        commodityAdapter = new ShoppingAdapter(this,couponId);
        commodityListView.setAdapter(commodityAdapter);
        noShoppingView = (TextView) findViewById(R.id.no_shopping_show);
        noShoppingView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Tapping the empty-state text reloads goods from page one through message 65.
                handler.sendEmptyMessage(65);
            }
        });
        commodityListView.setXListViewListener(this);
    }

    /**
     * Builds the goods request for the current pageIndex and courseId. The isBkkt type "3" mode
     * and the empty-type mode both call /commodity/getCommodityList with pageType (7 when
     * isMyCoupon is set, otherwise 6) and from; any other non-empty type calls
     * /coupon/useableGoods without those two keys. Every branch replies under request code 773.
     */
    private void loadCommodities() {
        if (!TextUtils.isEmpty(commodityType)) {
            if (isBkkt && TextUtils.equals("3", commodityType)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", App.getAccount(context).getUid());
                params.put("sessionid", App.getAccount(context).getSessionid());
                params.put("couponId", couponId);
                int pageType = isMyCoupon ? 7 : 6;
                params.put("pageType", String.valueOf(pageType));
                // courseId is null until a course is picked, so the first request is unfiltered.
                if (!EmptyCheckUtils.isEmpty(courseId)) {
                    params.put("courseId", courseId);
                    hasCourseFilter = true;
                }
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                params.put("from", "androidapp");
                //获取商品列表
                requestApiWithCode(App.baseUrl + "/commodity/getCommodityList", "获取商品列表", params, 773);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", App.getAccount(context).getUid());
                params.put("sessionid", App.getAccount(context).getSessionid());
                params.put("couponId", couponId);
                if (!EmptyCheckUtils.isEmpty(courseId)) {
                    params.put("courseId", courseId);
                    hasCourseFilter = true;
                }
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                // 【推荐有礼】优惠券试用商品
                requestApiWithCode(App.baseUrl + "/coupon/useableGoods", "【推荐有礼】优惠券试用商品", params, 773);
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", App.getAccount(context).getUid());
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("couponId", couponId);
            int pageType = isMyCoupon ? 7 : 6;
            params.put("pageType", String.valueOf(pageType));
            if (!EmptyCheckUtils.isEmpty(courseId)) {
                params.put("courseId", courseId);
                hasCourseFilter = true;
            }
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            params.put("from", "androidapp");
            //获取商品列表
            requestApiWithCode(App.baseUrl + "/commodity/getCommodityList", "获取商品列表", params, 773);
        }
    }

    private void initGridAndExams() {
        // Two columns: a header row returns span 2 and fills a whole row, while each course takes
        // one column, so courses sit in pairs under their exam title.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return courseList.get(position).getIsTitle() ? 2 : 1;
            }
        });
        screenRightRv.setLayoutManager(manager);
        titleAdapter = new ExamCourseAdapter();
        screenRightRv.setAdapter(titleAdapter);
        titleAdapter.setOnItemClickListener((view, position) -> {
            onCourseItemClick(view, position);
        });
        // An empty exam id makes loadExamCourses fall back to the home category.
        loadExamCourses("");
    }

    /**
     * A header tap opens SelectExaminActivity with request code 1 so the user can switch exams. A
     * tap on a course other than the current one clears the active goods list, stores the new id,
     * reloads page 1 through message 65, updates the breadcrumb and the selection, and closes the
     * panel. Tapping the course that is already selected does nothing.
     */
    private void onCourseItemClick(View view, int position) {
        if (courseList.get(position).getIsTitle()) {
            String examId = courseList.get(position).getId();
            startActivityForResult(new Intent(context, SelectExaminActivity.class)
                    .putExtra("isVipPage", true)
                    .putExtra("examId", examId), 1);
        } else if (!courseList.get(position).getId().equals(courseId)) {
            //重置解除保存顾虑的商品
            if (!TextUtils.isEmpty(commodityType)) {
                if (isBkkt && TextUtils.equals("3", commodityType)) {
                    shopBkktList.clear();
                } else {
                    commodityList.clear();
                }
            } else {
                shopBkktList.clear();
            }
            //更新id
            courseId = courseList.get(position).getId();
            handler.sendEmptyMessage(65);
            // Breadcrumb in the form exam>course; for example, header "A" followed by course "B"
            // gives "A>B".
            screenTitleTv.setText(getExamTitle(courseId) + ">" + courseList.get(position).getTitle());
            if (selectedView != null)
                selectedView.setSelected(false);
            selectedView = view;
            selectedView.setSelected(true);
            screenLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the exam picker (request code 1) is handled. examId is
        // stored before the reload so the 1824 handler can use it as the id of the new header row.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            examId = data.getStringExtra("examId");
            if (!TextUtils.isEmpty(examId)) {
                loadExamCourses(examId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据Id获取当前考试标题
     */
    private String getExamTitle(String courseId) {
        // Walks the grid list in order, remembering the latest header title, and returns it when a
        // course id matches; [header A, c1, header B, c2] with c2 gives "B". If nothing matches,
        // the last header seen is returned, and an empty list gives "".
        String examTitle = "";
        if (courseList != null && courseList.size() > 0) {
            for (FanliCategory.ExamListBean.CourseListBean course : courseList) {
                if (course.getIsTitle()) {
                    examTitle = course.getTitle();
                }
                if (course.getId().equals(courseId)) {
                    return examTitle;
                }
            }
        }
        return examTitle;
    }

    private void loadExamCourses(String examId) {
        HashMap<String, String> params = new HashMap<>(8);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("from", "androidapp");
        // examId must be non-null because isEmpty is called on it; an empty id falls back to the
        // home screen's category id, and the reply comes back as request code 1824.
        if (!examId.isEmpty()) {
            params.put("examId", examId);
        } else {
            params.put("examId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        }
        //【首页】第二步_输出考试下课程列表
        requestApiWithCode(App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 1824);
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requestCode) {
        super.onJsonResponse(response, requestCode);
        JSONArray commodityjArray = new JSONArray();
        switch (requestCode) {
            case 773:
                finishRefresh(true);
                // On page 1 the active list is cleared before rows are added, so refreshes and
                // course changes replace the rows while later pages append to them.
                if (pageIndex == 1) { //数据重置初始化
                    if (!TextUtils.isEmpty(commodityType)) {
                        if (isBkkt && TextUtils.equals("3", commodityType)) {
                            shopBkktList.clear();
                        } else {
                            commodityList.clear();
                        }
                    } else {
                        shopBkktList.clear();
                    }
                }
                // The useableGoods mode reads the goodsList key; the other two modes read
                // commodityList.
                if (!TextUtils.isEmpty(commodityType)) {
                    if (isBkkt && TextUtils.equals("3", commodityType)) {
                        commodityjArray = response.optJSONArray("commodityList");
                    } else {
                        commodityjArray = response.optJSONArray("goodsList");
                    }
                } else {
                    commodityjArray = response.optJSONArray("commodityList");
                }
                String count = response.optString("count");
                // Example: a count of 250 with pageSize 100 gives pageCount 3, so pull-load is
                // switched off once pageIndex reaches 3.
                pageCount = parsePageCount(count);
                if (pageIndex >= pageCount) {
                    commodityListView.setPullLoadEnable(false);
                } else {
                    commodityListView.setPullLoadEnable(true);
                }
                if (commodityjArray.length() > 0) {
                    for (int i = 0; i < commodityjArray.length(); i++) {
                        if (!TextUtils.isEmpty(commodityType)) {
                            if (isBkkt && TextUtils.equals("3", commodityType)) {
                                // Each element is serialized back to a string and parsed by Gson
                                // into the item class for the active mode.
                                shopBkktList.add(new Gson().fromJson(commodityjArray.optJSONObject(i).toString(), Shopping.ShopBkkt.class));
                            } else {
                                commodityList.add(new Gson().fromJson(commodityjArray.optJSONObject(i).toString(), Shopping.class));
                            }
                        } else {
                            shopBkktList.add(new Gson().fromJson(commodityjArray.optJSONObject(i).toString(), Shopping.ShopBkkt.class));
                        }
                    }
                } else { //数据为空的再处理
                    // When a course filter is set, an empty reply empties the active list, so
                    // message 49 shows the empty view for that course.
                    if (!EmptyCheckUtils.isEmpty(courseId)) {
                        if (!TextUtils.isEmpty(commodityType)) {
                            if (isBkkt && TextUtils.equals("3", commodityType)) {
                                shopBkktList.clear();
                            } else {
                                commodityList.clear();
                            }
                        } else {
                            shopBkktList.clear();
                        }
                    }
                }
                // Message 49 is sent whether or not any rows arrived, so the screen always redraws
                // after a goods reply.
                handler.sendEmptyMessage(49);
                break;
            case 1824:
                commodityjArray = response.optJSONArray("courseList");
                // Only a non-empty course array replaces the grid; an empty one keeps the previous
                // courses, though message 33 still re-sends the list to the adapter.
                if (commodityjArray.length() > 0) {
                    courseList.clear();
                    //本次插入
                    selectedCourse = new FanliCategory.ExamListBean.CourseListBean();
                    if (examId != null && !examId.isEmpty()) {
                        selectedCourse.setId(String.valueOf(examId));
                    } else {
                        selectedCourse.setId(String.valueOf(App.getInstance().homeCourses.getCategoryId()));
                    }
                    selectedCourse.setTitle(response.optString("examTitle"));
                    selectedCourse.setIsTitle(true);
                    courseList.add(selectedCourse);
                    // Rebuilding the list shifts positions, so the previously selected cell loses
                    // its highlight.
                    if (selectedView != null)
                        selectedView.setSelected(false);
                    //其次更新
                    for (int i = 0; i < commodityjArray.length(); i++) {
                        courseList.add(new Gson().fromJson(commodityjArray.optJSONObject(i).toString(), FanliCategory.ExamListBean.CourseListBean.class));
                    }
                }
                handler.sendEmptyMessage(33);
                break;
        }
    }

    @Override
    protected void onNetworkError(int requestCode) {
        super.onNetworkError(requestCode);
        // A failed goods request stops both spinners without stamping a refresh time. It steps
        // pageIndex back so the next load-more asks for the same page again; page 1 is never
        // decremented.
        if (requestCode == 773) {
            finishRefresh(false);
            if (pageIndex > 1) {
                pageIndex--; //数据获取失败，当前页码应复原
            }
            handler.sendEmptyMessage(49);
        }
    }

    @Override
    protected void sendErrorMessage(int requestCode, int errCode, String errMessage) {
        super.sendErrorMessage(requestCode, errCode, errMessage);
        // Server-reported errors on the goods request are rolled back in the same way as network
        // failures.
        if (requestCode == 773) {
            finishRefresh(false);
            if (pageIndex > 1) {
                pageIndex--; //数据获取失败，当前页码应复原
            }
            handler.sendEmptyMessage(49);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 33:
                titleAdapter.setData(courseList);
                break;
            case 49:
                boolean hasData;
                // Emptiness is judged only on the list that belongs to the current mode.
                if (!TextUtils.isEmpty(commodityType)) {
                    if (isBkkt && TextUtils.equals("3", commodityType)) {
                        hasData = shopBkktList.size() > 0;
                    } else {
                        hasData = commodityList.size() > 0;
                    }
                } else {
                    hasData = shopBkktList.size() > 0;
                }
                if (hasData) {
                    if (!TextUtils.isEmpty(commodityType)) {
                        if (isBkkt && TextUtils.equals("3", commodityType)) {
                            commodityAdapter.setShopBkktData("", shopBkktList, commodityType);
                        } else {
                            // The useableGoods mode also passes the coupon's discount, end time,
                            // type, threshold and id along with its rows; the other modes pass
                            // only the rows and the type.
                            commodityAdapter.setShoppingData(commodityList, commodityType, discountMoney, couponEndTime, couponType, needMoney, couponId);
                        }
                    } else {
                        commodityAdapter.setShopBkktData("", shopBkktList, commodityType);
                    }
                    noShoppingView.setVisibility(View.GONE);
                    commodityListView.setVisibility(View.VISIBLE);
                    chooseCommodityLayout.setVisibility(View.VISIBLE);
                } else {
                    noShoppingView.setVisibility(View.VISIBLE);
                    commodityListView.setVisibility(View.GONE);
                    // The filter bar is hidden on an empty result only while no course filter has
                    // ever been sent, so a user whose chosen course has no goods can still open
                    // the panel and pick another course.
                    if (!hasCourseFilter) {
                        chooseCommodityLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 65:
                // Message 65 restarts paging before reloading, so a course change or an empty-view
                // tap always fetches page 1.
                pageIndex = 1;
                loadCommodities();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gobcak_iv:
                // The back button first closes an open filter panel, and finishes the activity
                // only when the panel is already hidden.
                if (screenLayout.isShown()) {
                    screenLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.choose_commodity:
                screenLayout.setVisibility(View.VISIBLE);
                // Opening the filter panel resets scrollPosition to 0.
                scrollPosition = 0;
                break;
        }
    }

    /**
     * Stops both the refresh and the load-more indicators; the refresh time is stamped only after
     * a successful reply.
     */
    private void finishRefresh(boolean isRefreshTime) {
        commodityListView.stopRefresh();
        commodityListView.stopLoadMore();
        if (isRefreshTime) {
            commodityListView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Tries a dark status-bar theme first and falls back to a fixed status-bar color when that
        // call reports failure.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadCommodities();
    }

    @Override
    public void onLoadMore() {
        // Advances only when the last reply reported more pages; before any reply pageCount is 0,
        // so a pull does nothing.
        if (pageCount > pageIndex) {
            pageIndex++;
            loadCommodities();
        }
    }

    /**
     * 根据总条数和每页显示的条数，计算总页数
     */
    public int parsePageCount(String count) {
        // Rounds up the division of the item count by pageSize: 200 gives 2, 250 gives 3, and 0 or
        // a negative count gives 0. Integer.valueOf throws NumberFormatException on an empty or
        // non-numeric count, so the reply must carry a numeric count.
        int countInt = Integer.valueOf(count);
        if (countInt > 0) {
            if (countInt % pageSize == 0) {
                return countInt / pageSize;
            } else {
                return countInt / pageSize + 1;
            }
        }
        return 0;
    }
}
