/*
 * Runs pull-to-refresh from its own touch handling and load-more from its own scroll callbacks.
 * onTouchEvent grows a header view by a share of each downward move while the list is at the top.
 * On release it either starts refreshing, with the header held at full height, or collapses the
 * header. The footer is added on the first setAdapter, and a tap on it or coming to rest on the
 * last item goes through startLoadMore. The refreshing and loadingMore flags block repeat calls
 * until stopRefresh or stopLoadMore clears them.
 */
package com.wellera.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellera.R;

/**
 * A ListView with pull-down refresh and pull-up (or tap) load-more. Pulling the header past its
 * full height and letting go calls onRefresh; reaching the footer while load-more is on calls
 * onLoadMore. stopRefresh and stopLoadMore end the two states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header grows by finger travel divided by this, e.g. a 90 px move adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private final LinearLayout headerView;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footerView;
    /**
     * 60 dp in pixels; a header taller than this on release starts a refresh.
     */
    private final int headerFullHeight;
    private XListViewListener listener;
    /**
     * The caller's scroll listener, called after the list's own handling.
     */
    private OnScrollListener userScrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean footerAdded;
    /**
     * -1 means no touch position is held; the next event sets it.
     */
    private float lastY = -1;
    /**
     * Item count from the last onScroll, header and footer included, used to tell whether the last
     * row is showing.
     */
    private int totalItemCount;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerFullHeight = (int) (60 * density);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText(R.string.xlistview_header_hint_normal);
        headerTime = new TextView(context);
        headerTime.setTextSize(12);
        headerTime.setVisibility(GONE);
        headerView.addView(headerHint);
        headerView.addView(headerTime);
        // Starts at height 0, so the header takes no space until pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so it is not treated as a list item.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        footerView.setText(R.string.xlistview_footer_hint_normal);
        // A tap on the footer goes through the same checks as scrolling to the end.
        footerView.setOnClickListener(v -> startLoadMore());

        // The list's own listener is given to the superclass directly, since the overriding
        // setOnScrollListener only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer must be in place before the adapter so that it can be shown later.
        if (!footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
            // Shows the footer only if load-more was already on before the adapter was set.
            footerView.setVisibility(pullLoadEnabled ? VISIBLE : GONE);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            // Collapses a header already pulled out; the refreshing flag is left as it is.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!enable) {
            loadingMore = false;
        }
        // Resets the footer text, e.g. from the loading text, whether load-more is turned on or
        // off.
        footerView.setText(R.string.xlistview_footer_hint_normal);
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerHint.setText(R.string.xlistview_header_hint_normal);
        }
        // Collapses the header even when no refresh was running.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setRefreshTime(String time) {
        // Shows the label string followed by the given time; the time is used as passed.
        headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
        headerTime.setVisibility(VISIBLE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN did not arrive here, so the first delta is not
        // measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulls only at the top of the list and while not refreshing; at height 0 only a
                // downward move starts a pull, while an upward move shrinks a header that is
                // already out.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerView.getHeight() > 0 || deltaY > 0)) {
                    // Example: header 100 px, finger 36 px down, new height 100 + 20 = 120 px;
                    // negative results are clamped to 0 by setHeaderHeight.
                    setHeaderHeight((int) (headerView.getHeight() + deltaY / PULL_RATIO));
                    // getHeight gives the size from the last layout pass, not the height just set,
                    // so the hint follows the height set on the previous move.
                    headerHint.setText(headerView.getHeight() > headerFullHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the list on its first row while the header grows.
                    setSelection(0);
                    // Consumes the move, so the list does not scroll with it.
                    return true;
                }
                break;
            default:
                // UP, CANCEL and any other action end the pull: the stored position is cleared and
                // the header height is judged.
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && headerView.getHeight() > headerFullHeight) {
                    refreshing = true;
                    headerHint.setText(R.string.xlistview_header_hint_loading);
                    // Held at full height while refreshing; the flag blocks more pulls and the
                    // collapse below until stopRefresh.
                    setHeaderHeight(headerFullHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // No load-more while disabled, already loading, or refreshing.
        if (!pullLoadEnabled || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerView.setText(R.string.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 20 items plus header and footer give totalItemCount 22; loading starts when
        // position 21, the footer, is the last visible one at rest.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == totalItemCount - 1) {
            startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
