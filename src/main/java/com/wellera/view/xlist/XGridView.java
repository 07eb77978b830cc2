package com.wellera.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A GridView that asks for the next page when it is scrolled to its last row. A grid has no pull
 * header: refreshing comes from the SwipeRefreshLayout around it, which pulls to the listener's
 * onRefresh when the listener is a SwipeRefreshLayout.OnRefreshListener and stops with stopRefresh.
 */
public class XGridView extends GridView implements AbsListView.OnScrollListener {

    public interface OnGridLoadMoreListener {
        void onLoadMore();
    }

    private OnGridLoadMoreListener listener;
    private boolean pullLoadEnabled;
    private boolean loadingMore;

    public XGridView(Context context) {
        this(context, null);
    }

    public XGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    /** Sets the adapter and whether reaching the last row loads more. */
    public void setAdapter(ListAdapter adapter, boolean pullLoad) {
        setAdapter(adapter);
        setPullLoadEnable(pullLoad);
    }

    public void setXListViewListener(OnGridLoadMoreListener listener) {
        this.listener = listener;
        if (getParent() instanceof SwipeRefreshLayout && listener instanceof SwipeRefreshLayout.OnRefreshListener) {
            ((SwipeRefreshLayout) getParent()).setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) listener);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!enable) {
            loadingMore = false;
        }
    }

    /** The grid has no pull header; its refresh comes from the surrounding SwipeRefreshLayout. */
    public void setPullRefreshEnable(boolean enable) {
    }

    /** The grid has no pull header to show the time in. */
    public void setRefreshTime(String time) {
    }

    public void stopRefresh() {
        loadingMore = false;
        if (getParent() instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) getParent()).setRefreshing(false);
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && pullLoadEnabled && !loadingMore
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loadingMore = true;
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
