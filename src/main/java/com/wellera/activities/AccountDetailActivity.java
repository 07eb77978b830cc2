/*
 * Switches between two tabs of account records. Each tab tap swaps the container to the matching
 * fragment and reloads page one of /fanli/myBillRecord with type 1 or 2. Both fragments read the
 * public accountData list, which is cleared on each switch and filled from responses. The
 * fragments call onRefresh and onLoadMore, and each response or error is routed to the fragment
 * that matches the current type.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.RecommendCommissionListBean;
import com.wellera.fragments.AccountHistoryFragment;
import com.wellera.fragments.AccountListFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 财务明细: the promotion account's records in two tabs, commission income (AccountListFragment,
 * /fanli/myBillRecord type 1) and withdrawals (AccountHistoryFragment, type 2). Both fragments show
 * accountData, which holds the records of the tab on screen; the fragments hand refresh and
 * load-more back here.
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared with both fragments' adapters. It holds only the current tab's records, because
     * showTab clears it and a page-one response replaces it.
     */
    public List<RecommendCommissionListBean.CommissionNumList> accountData = new ArrayList<>();

    private TextView incomeTab, withdrawTab;
    private AccountListFragment listFragment;
    private AccountHistoryFragment historyFragment;
    /**
     * 1 means income and 2 means withdrawals; it is sent as the request's type and picks which
     * fragment a response updates.
     */
    private int type = 1;
    private int pageIndex = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        incomeTab = findViewById(R.id.account_tab_income);
        withdrawTab = findViewById(R.id.account_tab_withdraw);
        incomeTab.setOnClickListener(this);
        withdrawTab.setOnClickListener(this);
        listFragment = new AccountListFragment();
        historyFragment = new AccountHistoryFragment();
        showTab(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_tab_income) {
            showTab(1);
        } else if (v.getId() == R.id.account_tab_withdraw) {
            showTab(2);
        }
    }

    private void showTab(int tabType) {
        type = tabType;
        incomeTab.setSelected(tabType == 1);
        withdrawTab.setSelected(tabType == 2);
        // Cleared before the swap so the new fragment does not start out showing the other tab's
        // rows.
        accountData.clear();
        // commitNow runs the transaction at once rather than posting it, so the fragment is
        // attached before onRefresh sends its request.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.account_detail_fl, tabType == 1 ? listFragment : historyFragment)
                .commitNow();
        onRefresh();
    }

    public void onRefresh() {
        pageIndex = 1;
        loadRecords();
    }

    public void onLoadMore() {
        // Advanced before the request, and onLoadFailed steps it back: a failed page 3 leaves
        // pageIndex at 2, so the next load-more asks for page 3 again.
        pageIndex++;
        loadRecords();
    }

    private void loadRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("type", String.valueOf(type));
        // 2066 is the request code that onJsonResponse and the error hooks match on.
        requestApiWithCode(App.baseUrl + "/fanli/myBillRecord", "【推荐有礼】推广账户明细", params, 2066);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        super.onJsonResponse(json, requestCode);
        if (requestCode == 2066) {
            RecommendCommissionListBean bean = new Gson().fromJson(json.toString(), RecommendCommissionListBean.class);
            // Page one replaces the list and later pages append to it; with pageSize 20, pages 1
            // and 2 together hold up to 40 records.
            if (pageIndex == 1) {
                accountData.clear();
            }
            if (bean.getList() != null) {
                accountData.addAll(bean.getList());
            }
            if (type == 1) {
                listFragment.accountAdapter.notifyDataSetChanged();
                // Load-more stays on while pages remain: with a pageCount of "3", page 2 leaves it
                // enabled and page 3 turns it off.
                listFragment.listView.setPullLoadEnable(pageIndex < Integer.parseInt(bean.getPageCount()));
                listFragment.stopLoading(true);
            } else {
                historyFragment.accountAdapter.notifyDataSetChanged();
                historyFragment.listView.setPullLoadEnable(pageIndex < Integer.parseInt(bean.getPageCount()));
                historyFragment.stopLoading(true);
            }
        }
    }

    @Override
    protected void onNetworkError(int requestCode) {
        super.onNetworkError(requestCode);
        onLoadFailed();
    }

    @Override
    protected void onErrorHandled(int requestCode) {
        super.onErrorHandled(requestCode);
        onLoadFailed();
    }

    private void onLoadFailed() {
        // Page one is not decremented, so a failed refresh asks for page one again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (type == 1) {
            listFragment.stopLoading(false);
        } else {
            historyFragment.stopLoading(false);
        }
    }
}
