/*
 * Shows the user's coupons for one state in a pull-to-refresh list. Each load is two chained
 * requests: requestCoupons fills bkktCoupons, and its response handler then calls
 * requestMyCoupons, whose response fills coupons and posts handler message 1. onHandlerMessage
 * then gives both lists to the adapter or shows the empty layout. The state argument is read in
 * onCreateView before initViews, is sent with both requests, and picks the cover text and the
 * empty message. pageIndex is never changed here, so each successful response replaces its list
 * instead of appending to it.
 */
package com.wellera.fragments;

import app.adapter.CouponAdapter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.MyCoupn;
import com.wellera.utils.DateUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponFragment extends BaseFragment implements  XListView.XListViewListener{

    private RelativeLayout contentLayout;
    private TextView coverText;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    private XListView listView;
    private CouponAdapter adapter;
    /**
     * Only ever 1 in this class, so the "1 == pageIndex" checks in onJsonResponse always clear a
     * list before refilling it; with pageSize 999, each load is a single large page.
     */
    private int pageIndex = 1;
    private int pageSize = 999;
    /**
     * Filled only by the 2306 response, while bkktCoupons below is filled only by the 1114249
     * response; the adapter receives both together.
     */
    private List<MyCoupn> coupons = new ArrayList<MyCoupn>();
    private List<MyCoupn.BkktData> bkktCoupons = new ArrayList<>();

    /**
     * Taken from the "state" argument: 0 hides the cover text and picks the first empty message, 1
     * or 2 pick the second, and the value is sent as "isexpired" and as "state".
     */
    public int state = 0;

    /**
     * onCreateView reads the int "state" from this bundle; Bundle.getInt gives 0 when the key is
     * missing.
     */
    public static MyCouponFragment newInstance(Bundle bundle) {
        MyCouponFragment fragment = new MyCouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.my_coupon_fragment_layout, null, false);
        if (getArguments() != null) {
            // Must run before initViews, which uses state for the cover text and for the adapter
            // it builds.
            state = getArguments().getInt("state");
        }
        initViews(contentView);
        // The first load starts as soon as the view is created, not when the fragment becomes
        // visible.
        requestCoupons();
        return contentView;
    }

    private void initViews(View contentView) {
        listView = (XListView) contentView.findViewById(R.id.my_coupon_xlv);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.no_content_ll);
        emptyText = (TextView) contentView.findViewById(R.id.no_content_tv);
        coverText = (TextView) contentView.findViewById(R.id.cover_tv);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.my_coupon_rl);
        if (state == 0) {
            coverText.setVisibility(View.GONE);
        }
        adapter = new CouponAdapter(context, state);
        listView.setAdapter(adapter);
        adapter.setShowStateCover(true);
        // Pull-up loading stays off because one page holds everything; onLoadMore would only
        // repeat the same request.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * First step of the chain; its request code 1114249 routes the reply to the second case of
     * onJsonResponse, which then starts requestMyCoupons.
     */
    private void requestCoupons() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sessionid", App.getAccount(context).getSessionid());
        paramsMap.put("uid", App.getAccount(context).getUid());
        paramsMap.put("pageIndex", String.valueOf(pageIndex));
        paramsMap.put("pageSize", String.valueOf(pageSize));
        paramsMap.put("isexpired", String.valueOf(state));
        showLoading(false);
        sendRequest(App.baseUrl + "/coupon/getBKWCouponList", "获取示例网优惠券", paramsMap, 1114249);
    }

    /**
     * Second step, called only from the 1114249 handler; it sends state under "state" plus a fixed
     * type, and code 2306 routes its reply to the first case.
     */
    private void requestMyCoupons(){
        HashMap<String, String> params = new HashMap<>(8);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("state", String.valueOf(state));
        params.put("type", "5");
        showLoading(false);
        sendRequest(App.baseUrl + "/coupon/myCoupon", "【推荐有礼】h5我的优惠券", params, 2306);
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requestCode) throws Exception {
        // Runs for both replies, so the refresh header stops and the time is stamped as soon as
        // the first reply arrives.
        stopRefreshing(true);
        switch (requestCode) {
            // response of requestMyCoupons()
            case 2306:
                try {
                    // A non-zero errcode leaves coupons unchanged and posts no message, so the
                    // screen keeps what it showed before.
                    if (0 == response.optInt("errcode")) {
                        JSONArray couponArray = response.optJSONArray("couponList");
                        if (couponArray != null && couponArray.length() > 0) {
                            if (1 == pageIndex) {
                                coupons.clear();
                            }
                            // A non-object element makes optJSONObject return null and toString
                            // throw; the catch below logs it, the list keeps the items added so
                            // far and no message is posted.
                            for (int i = 0; i < couponArray.length(); i++) {
                                coupons.add(new Gson().fromJson(couponArray.optJSONObject(i).toString(), MyCoupn.class));
                            }
                        } else {
                            // A missing or empty array clears the list, so the empty layout
                            // appears if bkktCoupons is empty too.
                            coupons.clear();
                        }
                        // Only this reply posts the update, so the screen changes once both
                        // requests have answered.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // response of requestCoupons(); the second list is always requested afterwards
            case 1114249:
                try {
                    if (0 == response.optInt("errcode")){
                        JSONArray couponArray = response.optJSONArray("list");
                        if (couponArray != null && couponArray.length() > 0){
                            if (1 == pageIndex){
                                bkktCoupons.clear();
                            }
                            for (int i = 0; i < couponArray.length(); i ++){
                                bkktCoupons.add(new Gson().fromJson(couponArray.optJSONObject(i).toString(), MyCoupn.BkktData.class));
                            }
                        }else{
                            bkktCoupons.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the second request goes out even after a non-zero errcode or
                // a parse failure; bkktCoupons then keeps its earlier contents.
                requestMyCoupons();
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 1:
                // Either list is enough to show content; for example, 0 bkkt coupons and 3 coupons
                // still shows the list.
                if ((bkktCoupons.size() > 0) || (coupons.size() > 0)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.setData(coupons,bkktCoupons);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    // Any state other than 0, 1 or 2 leaves the text from the layout.
                    if (state == 0) {
                        emptyText.setText("很抱歉，没有可用的优惠券~");
                    } else if (state == 1 || state == 2) {
                        emptyText.setText("无此类优惠券~");
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        LogUtils.log(pageName, "课程商品----下拉刷新开始！");
        // Restarts the whole two-request chain with the same page parameters.
        requestCoupons();
    }

    @Override
    public void onLoadMore() {
        LogUtils.log(pageName, "课程商品----上拉加载更多开始！");
        requestCoupons();
    }


    /**
     * isTime is true only after a reply; the error path leaves the previous refresh time on
     * screen.
     */
    private void stopRefreshing(boolean isTime) {
        listView.stopLoadMore();
        listView.stopRefresh();
        if (isTime) {
            listView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        // If the first request fails, requestMyCoupons is never called and no message is posted,
        // so only the indicators stop.
        stopRefreshing(false);
    }
}
