/*
 * Shows the account records of the hosting AccountDetailActivity in a list that supports
 * pull-to-refresh and load-more, using adapter type 1. onCreateView inflates the layout and wires
 * up the list. Pull gestures then go to the activity's onRefresh and onLoadMore, and the activity
 * owns the shared accountData. The activity must call stopLoading when its request completes, or
 * the list's refresh and load indicators stay open.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import adapter.AccountAdapter;

import com.wellera.R;
import com.wellera.activities.AccountDetailActivity;
import com.wellera.utils.DateUtils;
import com.wellera.view.xlist.XListView;

/**
 * 财务明细 列表碎片
 */
public class AccountListFragment extends Fragment implements XListView.XListViewListener {

    private View rootView;//布局view

    private AccountDetailActivity accountActivity;// 财务明细界面

    public XListView listView;//账户列表
    public AccountAdapter accountAdapter;//账户适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A host activity other than AccountDetailActivity makes this cast throw
        // ClassCastException.
        accountActivity = (AccountDetailActivity) getActivity();
        rootView = LayoutInflater.from(accountActivity).inflate(R.layout.fragment_account, null);
        initList();
        return rootView;
    }

    /**
     * 初始化列表
     */
    private void initList() {
        listView = (XListView) rootView.findViewById(R.id.id_list_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The adapter is created only once per fragment instance and is reattached to each new
        // list view.
        if (accountAdapter == null) {
            //账户适配器创建，类型 1
            accountAdapter = new AccountAdapter(getActivity(), accountActivity.accountData,1);
        }
        listView.setAdapter(accountAdapter);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh re-enables load-more, so paging can resume after a previous load.
        listView.setPullLoadEnable(true);// 刷新后需要加载就设置true
        accountActivity.onRefresh();
    }

    /**
     * 点击加载更多
     */
    @Override
    public void onLoadMore() {
        accountActivity.onLoadMore();
    }

    /**
     * 停止 加载/刷新
     */
    public void stopLoading(boolean clearLoadmore) {
        // 完成刷新
        listView.stopRefresh();

        // 完成加载
        listView.stopLoadMore();

        // 设置上一次刷新时间
        if (clearLoadmore) {
            // When clearLoadmore is false, both indicators still stop, but the refresh-time label
            // keeps its old value.
            listView.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        }
    }

}
