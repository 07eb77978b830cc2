package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager inside a ScrollView that takes the height of the page it shows; updateHeight is
 * called when the page changes.
 */
public class CustomScrollViewPager extends ViewPager {

    private int current;
    /** Each page's view by position: the children's order doesn't follow the positions once pages are destroyed. */
    private final SparseArray<View> pages = new SparseArray<>();

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateHeight(int position) {
        current = position;
        requestLayout();
    }

    public void setPage(int position, View page) {
        pages.put(position, page);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = pages.get(current);
        if (child != null) {
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
