/*
 * Watches raw touches before the pager handles them. It reports touch start and end to a touch
 * listener, and on finger-up with no drag past the touch slop it reports a click on the current
 * page. Every event is still passed to the normal ViewPager handling, so swiping keeps working.
 */
package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * The open-screen ad pager. It tells its owner while a finger is on it (the carousel waits) and
 * turns a tap without a drag into an item click on the current page.
 */
public class RootAdsViewPager extends ViewPager {

    public interface OnRootAdsPagerItemClickListener {
        void onItemClick(int position);
    }

    public interface OnRootAdsViewPagerTouchListener {
        void onTouchingChanged(boolean isTouching);
    }

    private final int touchSlop;
    private OnRootAdsPagerItemClickListener itemClickListener;
    private OnRootAdsViewPagerTouchListener touchListener;
    private float downX;
    private float downY;
    private boolean moved;

    public RootAdsViewPager(Context context) {
        this(context, null);
    }

    public RootAdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch slop is the system's scaled distance a finger may move and still count as a
        // tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRootAdsPagerItemClickListener(OnRootAdsPagerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnRootAdsViewPagerTouchListener(OnRootAdsViewPagerTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * dispatchTouchEvent sees events even when a child or the pager itself consumes them, so the
     * down and up are always observed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                notifyTouching(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once either axis passes the slop, moved stays true until the next down. A drag
                // that comes back to its start is still not a click.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            // The click is reported before super handles the up, so the current item is the page
            // that was showing when the finger lifted.
            case MotionEvent.ACTION_UP:
                notifyTouching(false);
                if (!moved && itemClickListener != null) {
                    itemClickListener.onItemClick(getCurrentItem());
                }
                break;
            // A cancel ends the touch but never produces a click.
            case MotionEvent.ACTION_CANCEL:
                notifyTouching(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void notifyTouching(boolean touching) {
        if (touchListener != null) {
            touchListener.onTouchingChanged(touching);
        }
    }
}
