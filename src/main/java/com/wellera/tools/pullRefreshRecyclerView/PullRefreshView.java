package com.wellera.tools.pullRefreshRecyclerView;

import android.view.View;

/**
 * Pull-to-refresh list: the header contract its header views (HeadView) implement.
 */
public class PullRefreshView {

    /**
     * progress runs 0..100 while the header is pulled; 100 means "release to refresh".
     */
    public interface HeaderListener {
        void onPullProgress(View header, int state, int progress);

        void onRefreshing(View header);

        void onRefreshComplete(View header);
    }
}
