/*
 * Shows one title at a time from a copied list. A self-reposting runnable advances the index every
 * 3000 ms while running is true. start() begins the cycle, and detaching from the window stops it.
 */
package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.wellera.bean.ScrollInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page ticker: after start() it shows the titles of its list one after another, three
 * seconds each, until it leaves the window.
 */
public class ScrrollTextView extends AppCompatTextView {

    private static final long INTERVAL = 3000;
    private final List<ScrollInfo> items = new ArrayList<>();
    private int index;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Checking running lets a callback that was already queued do nothing after detach.
            if (!running || items.isEmpty()) {
                return;
            }
            // The index wraps around: with 3 items, index 2 goes back to 0.
            index = (index + 1) % items.size();
            setText(items.get(index).getTitle());
            postDelayed(this, INTERVAL);
        }
    };

    public ScrrollTextView(Context context) {
        super(context);
    }

    public ScrrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replacing the list resets the display to the first title but does not touch the timer. If
     * the ticker is running, it keeps cycling through the new list.
     */
    public void setList(List<ScrollInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        index = 0;
        setText(items.isEmpty() ? "" : items.get(0).getTitle());
    }

    public void start() {
        // Any pending tick is removed first, so calling start twice does not double the speed.
        removeCallbacks(next);
        running = true;
        // A single item has nothing to cycle to, so no tick is posted.
        if (items.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
