package com.wellera.view.widget;

import android.view.View;

/**
 * Told by PagerLayoutManager about its full-screen pages: the first page once laid out, then
 * the page that was left and the page the list settles on.
 */
public interface OnPagerScrollListener {
    void onPageSelected(View view);

    void onPageChanged(int position, boolean isDown, View view);

    void onPageReleased(boolean isDown, int position, View view);
}
