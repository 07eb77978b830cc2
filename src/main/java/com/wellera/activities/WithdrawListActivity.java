/*
 * Lists the user's bill records page by page in an XListView with pull-to-refresh and load-more.
 * Each load sends the current pageIndex, pageSize 20 and type 2 under request code 2065. The reply
 * sets the totals and enables load-more only while pages remain. It places a later page after the
 * rows already in the adapter and sends 2065 to handler; handleOtherMessage answers that code by
 * giving commissionList to the adapter. onRefresh resets pageIndex to 1 and onLoadMore increments
 * it before loading, and finishLoading either stamps the refresh time or steps the page back.
 */
package com.wellera.activities;

import app.adapter.CommissionAdapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.RecommendCommissionListBean;
import com.wellera.utils.DateUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 提现明细
 */
public class WithdrawListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private CommissionAdapter adapter;
    private XListView listView;
    private LinearLayout noDataLayout;
    private TextView titleText;
    private TextView numText;
    private TextView titleNumText;
    private TextView numValueText;
    private TextView totalText;
    /**
     * Page numbers start at 1; onRefresh resets it, onLoadMore advances it, and a failed load
     * undoes that advance.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Rows the adapter receives next: the new page alone on page 1, or the adapter's current rows
     * followed by the new page on later pages.
     */
    private List<RecommendCommissionListBean.CommissionNumList> commissionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_list_activity);
        bindViews();
        loadBillRecords();
    }

    private void bindViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onCloseClicked);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleNumText = (TextView) findViewById(R.id.tv_title_num);
        numText = (TextView) findViewById(R.id.tv_num);
        numValueText = (TextView) findViewById(R.id.tv_num_value);
        totalText = (TextView) findViewById(R.id.tv_total);
        listView = (XListView) findViewById(R.id.list_follow);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        setupList();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void setupList() {
        adapter = new CommissionAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setEmptyView(noDataLayout);
    }

    private void loadBillRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // Keeps a zero or negative page from reaching the server, which always gets at least page
        // 1.
        if (pageIndex <= 0) pageIndex = 1;
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("type", "2");
        requestApiWithCode(App.baseUrl + "/fanli/myBillRecord", "【推荐有礼】推广账户明细", params, 2065);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        super.onJsonResponse(json, requestCode);
        // Runs for every reply code before the code check, so both indicators stop and the refresh
        // time is stamped even for an unrelated code.
        finishLoading(true);
        if (requestCode == 2065 && json != null) {
            RecommendCommissionListBean billRecords = new Gson().fromJson(json.toString(), RecommendCommissionListBean.class);
            commissionList = billRecords.getList();
            // Double.valueOf shows a whole amount such as 12 as 12.0.
            numText.setText("" + Double.valueOf(billRecords.getExchangeNum()));
            totalText.setText("当前共计" + billRecords.getRecordCount() + "条");
            // With pageCount "3", pages 1 and 2 keep load-more on and page 3 turns it off;
            // parseInt throws on a pageCount that is not numeric.
            if (pageIndex >= 1 && pageIndex < Integer.parseInt(billRecords.getPageCount()))
                listView.setPullLoadEnable(true);
            else
                listView.setPullLoadEnable(false);

            List<RecommendCommissionListBean.CommissionNumList> infolist = new ArrayList<>();
            if (commissionList != null && commissionList.size() > 0) {
                // On page 1 commissionList stays as the new rows alone, so the adapter's old rows
                // are replaced rather than kept.
                if (1 == pageIndex) {
                    infolist.clear();
                } else {
                    // A later page goes after the rows already shown.
                    for (int i = 0; i < adapter.getCount(); i++) infolist.add((RecommendCommissionListBean.CommissionNumList) adapter.getItem(i));
                    infolist.addAll(commissionList);
                    commissionList = infolist;
                }
            } else {
                // An empty or missing page shows the no-data layout, whatever page was requested.
                noDataLayout.setVisibility(View.VISIBLE);
            }
            handler.sendEmptyMessage(2065);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 2065:
                // Replaces the adapter's rows with commissionList, which already holds the earlier
                // pages when a page after 1 was loaded.
                adapter.setItems(commissionList);
                break;
        }
    }

    /**
     * A failed page 3 goes back to 2 inside finishLoading(false). Page 1 never drops below 1.
     */
    @Override
    protected void onNetworkError(int requestCode) {
        finishLoading(false);
    }

    /**
     * Stops both list indicators; true records the current time as the last refresh, and false
     * rolls back a page that onLoadMore advanced.
     */
    private void finishLoading(boolean isRefresh) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isRefresh)
            listView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        else if (pageIndex > 1) pageIndex--;
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadBillRecords();
    }

    @Override
    public void onLoadMore() {
        // Advances before the request so that loadBillRecords sends the next page; a failed
        // request brings it back through finishLoading(false).
        pageIndex++;
        loadBillRecords();
    }

    @Override
    public void onClick(View v) {
    }
}
