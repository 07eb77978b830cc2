/*
 * Stacks exactly three children vertically: top pane, drag handle, bottom pane. topRatio is the
 * top pane's share of the height left after the handle; the bottom pane gets the rest. Dragging
 * the handle changes topRatio within 0.1 to 0.9. applySplit then writes fixed heights into both
 * panes' layout params. The split is reapplied after every size change and on refresh.
 */
package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The split screen of a group question: the shared stem on top, the sub-questions below, and a
 * handle between them (the middle child) that drags the split. refresh re-applies the split.
 */
public class GroupOBJQuestionLayout extends LinearLayout {

    /**
     * The top pane starts with 40% of the free height.
     */
    private float topRatio = 0.4f;
    private float lastY;

    public GroupOBJQuestionLayout(Context context) {
        this(context, null);
    }

    public GroupOBJQuestionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void refresh() {
        applySplit();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The handle is wired only when inflation produced exactly three children.
        if (getChildCount() == 3) {
            getChildAt(1).setOnTouchListener(this::onHandleTouch);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so it runs after the current layout pass, when getHeight and the handle's height
        // hold their new values.
        post(this::applySplit);
    }

    private boolean onHandleTouch(View handle, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen y is used because the handle itself moves as the split changes, which
                // would shift any y measured relative to it.
                float dy = event.getRawY() - lastY;
                lastY = event.getRawY();
                if (getHeight() > 0) {
                    // The drag distance is turned into a ratio change: 50px on a 1000px layout
                    // adds 0.05, and the result is clamped to 0.1..0.9.
                    topRatio = Math.max(0.1f, Math.min(0.9f, topRatio + dy / getHeight()));
                    applySplit();
                }
                return true;
            default:
                return true;
        }
    }

    private void applySplit() {
        if (getChildCount() != 3 || getHeight() == 0) {
            return;
        }
        // With a height of 1000 and a 40px handle, free is 960; ratio 0.4 gives the top pane 384
        // and the bottom pane 576.
        int free = getHeight() - getChildAt(1).getHeight();
        LayoutParams top = (LayoutParams) getChildAt(0).getLayoutParams();
        LayoutParams bottom = (LayoutParams) getChildAt(2).getLayoutParams();
        top.height = (int) (free * topRatio);
        // Weights are cleared so the fixed heights hold instead of being redistributed by weight.
        top.weight = 0;
        bottom.height = free - top.height;
        bottom.weight = 0;
        requestLayout();
    }
}
