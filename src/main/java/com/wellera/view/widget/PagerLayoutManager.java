/*
 * Adds page-by-page snapping to a linear list and reports page changes to one
 * OnPagerScrollListener. The snap helper is attached when the RecyclerView attaches. The first
 * layout with children reports page 0 once. Each time scrolling stops, the snapped view's position
 * is compared with the last reported one. lastPosition and lastView hold the page last reported,
 * so a change gives a release of the old page and then a change to the new one.
 */
package com.wellera.view.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that snaps one full page at a time (like a short-video feed) and tells
 * its listener which page is showing.
 */
public class PagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPagerScrollListener listener;
    /**
     * -1 until the first page is reported.
     */
    private int lastPosition = -1;
    private View lastView;
    /**
     * Makes the first-page report happen only once; layouts before a listener is set do not use it
     * up.
     */
    private boolean firstShown;

    public PagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnPagerScrollListener(OnPagerScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!firstShown && listener != null && getChildCount() > 0) {
            firstShown = true;
            lastPosition = 0;
            // Records the first child as page 0 without checking its adapter position.
            lastView = getChildAt(0);
            listener.onPageSelected(lastView);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
            return;
        }
        // The view the snap helper would settle on, or null when there is none, e.g. with no
        // children.
        View view = snapHelper.findSnapView(this);
        if (view == null) {
            return;
        }
        int position = getPosition(view);
        if (position != lastPosition) {
            // Direction comes from positions: page 2 to 3 gives isDown true, 3 to 2 gives false;
            // from -1, before any report, every page counts as down.
            boolean isDown = position > lastPosition;
            // Falls back to looking up the old position when no view was kept.
            View released = lastView != null ? lastView : findViewByPosition(lastPosition);
            if (released != null) {
                listener.onPageReleased(isDown, lastPosition, released);
            }
            lastPosition = position;
            lastView = view;
            listener.onPageChanged(position, isDown, view);
        }
    }
}
