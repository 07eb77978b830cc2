/*
 * Shows the user's purchase and recharge history in a pull-to-refresh list, ten rows per page,
 * from /order/buyAndRechargeList. Each reply (request code 1584) replaces the rows on page 1 or
 * appends them on later pages, and a handler message with the same code hands the list to the
 * adapter. pageIndex is advanced before a load-more request and stepped back in finishRefresh when
 * a request fails.
 */
package com.wellera.activities;

import app.adapter.ConsumptionDetailAdapter;

import android.os.Bundle;
import android.os.Message;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Account;
import com.wellera.bean.ConsumptionDetail;
import com.wellera.utils.DateUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumptionDetailsActivity extends BaseActivity implements XListView.XListViewListener {
    private Account account;
    private XListView listView;
    private List<ConsumptionDetail> details = new ArrayList<>();
    private ConsumptionDetailAdapter adapter;
    private int pageIndex = 1, pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumption_details_activity_layout);
        account = App.getAccount(this);
        bindViews();
        loadData();
    }

    private void bindViews() {
        listView = (XListView) findViewById(R.id.consumption_details_lv);
        adapter = new ConsumptionDetailAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setEmptyView(findViewById(R.id.no_data));
    }

    private void loadData() {
        requestDetails();
    }

    private void requestDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("pagesize", String.valueOf(pageSize));
        // Clamps the page to at least 1 before it is sent.
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        params.put("pagecurrent", String.valueOf(pageIndex));
        requestApiWithCode(App.baseUrl + "/order/buyAndRechargeList", "【我的订单】消费明细列表", params, 1584);
    }

    /**
     * On success the refresh time is stamped; on failure the load-more increment is undone, so a
     * failure at pageIndex 3 drops it to 2 and the next pull asks for page 3 again. Page 1 is
     * never decremented.
     */
    private void finishRefresh(boolean refreshTime) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (refreshTime) {
            listView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        } else if (pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requestCode) {
        // The spinners stop and the time is stamped for every reply, before the request code is
        // checked.
        finishRefresh(true);
        if (requestCode == 1584) {
            int pageCount = response.optInt("pagecount");
            // Example: with pagecount 3, pages 1 and 2 keep pull-load on and page 3 turns it off.
            if (pageIndex >= 1 && pageIndex < pageCount) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            JSONArray jsonArray = response.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                if (1 == pageIndex) {
                    details.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    details.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(), ConsumptionDetail.class));
                }
            } else if (1 == pageIndex) {
                // A missing or empty first page clears the rows, which lets the empty view set in
                // bindViews appear.
                details.clear();
            }
            handler.sendEmptyMessage(1584);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        if (msg.what == 1584) {
            adapter.setDetails(details);
        }
    }

    @Override
    protected void onNetworkError(int requestCode) {
        finishRefresh(false);
    }

    @Override
    protected void onErrorHandled(int requestCode) {
        finishRefresh(false);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced unconditionally; turning pull-load off on the last page is what
        // stops requests past pagecount.
        pageIndex++;
        loadData();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
