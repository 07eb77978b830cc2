/*
 * Holds a single LinearLayout strip of TextView tabs, built by setTabTitles and kept in tabs.
 * currentItem is the shared state: select stores it, recolours the tabs, scrolls that tab toward
 * the centre and redraws. dispatchDraw then paints bottomLine under that tab. A tap goes through
 * setCurrentItem, which also turns a linked pager, before the listener is called. Once linked, the
 * pager's page changes call select as well.
 */
package com.wellera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs with a short line under the selected one. Tabs come from setTabTitles or
 * from a ViewPager's page titles; a tap selects the tab and tells the listener (or turns the
 * pager).
 */
public class ModifyTabLayout extends HorizontalScrollView {

    public interface OnTabItemSelectListener {
        void onTabSelected(int position);
    }

    /**
     * The scroll view's only child; every tab lives in it.
     */
    private final LinearLayout tabStrip;
    private final List<TextView> tabs = new ArrayList<>();
    private OnTabItemSelectListener listener;
    private ViewPager viewPager;
    /**
     * Null until a resource is set, and while null no underline is drawn.
     */
    private Drawable bottomLine;
    private int bottomLineWidth;
    private int bottomLineHeight;
    private int textColorSelect = 0xFF333333;
    private int textColorUnSelect = 0xFF999999;
    private float textSizeSp = 14f;
    private int viewHeight = LinearLayout.LayoutParams.MATCH_PARENT;
    private boolean scrollable = true;
    /**
     * 0 means no fixed tab width, so tabs wrap their titles even when not scrollable.
     */
    private int tabAreaWidth;
    private int currentItem;

    public ModifyTabLayout(Context context) {
        this(context, null);
    }

    public ModifyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        // The strip's wrap-content width lets it grow past the view so the row can scroll;
        // fillViewport stretches it when it is narrower.
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Default underline is 20dp by 3dp, for example 40px by 6px at density 2.
        bottomLineWidth = (int) (20 * getResources().getDisplayMetrics().density);
        bottomLineHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setBottomLineWidth(int width) {
        bottomLineWidth = width;
        invalidate();
    }

    public void setBottomLineHeight(int height) {
        bottomLineHeight = height;
        invalidate();
    }

    /** A colour or drawable resource painted as the line under the selected tab. */
    public void setBottomLineHeightBgResId(int resId) {
        bottomLine = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setmTextColorSelectId(int colorRes) {
        textColorSelect = ContextCompat.getColor(getContext(), colorRes);
        updateTabColors();
    }

    public void setmTextColorUnSelectId(int colorRes) {
        textColorUnSelect = ContextCompat.getColor(getContext(), colorRes);
        updateTabColors();
    }

    public void setTextSize(float sp) {
        textSizeSp = sp;
        for (TextView tab : tabs) {
            // Existing tabs are resized now, and textSizeSp keeps the size for tabs built later.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public void setViewHeight(int height) {
        viewHeight = height;
        for (TextView tab : tabs) {
            // Changes each existing tab's params in place; requestLayout below makes the change
            // take effect.
            tab.getLayoutParams().height = height;
        }
        requestLayout();
    }

    /**
     * With scrollable false the tabs share width evenly; with true each tab is as wide as its
     * title and the row scrolls.
     */
    public void setupTabs(boolean scrollable, int width) {
        // Only stored here; the width mode takes effect at the next setTabTitles.
        this.scrollable = scrollable;
        this.tabAreaWidth = width;
    }

    public void setTabTitles(List<CharSequence> titles, int selected) {
        // Tabs are rebuilt from scratch each time, dropping the old views and their click
        // handlers.
        tabStrip.removeAllViews();
        tabs.clear();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            LinearLayout.LayoutParams lp;
            if (!scrollable && tabAreaWidth > 0) {
                // A width of 1080 with 4 titles gives each tab 270px; any remainder from the
                // integer division is left over.
                lp = new LinearLayout.LayoutParams(tabAreaWidth / titles.size(), viewHeight);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, viewHeight);
            }
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            tabStrip.addView(tab, lp);
            tabs.add(tab);
        }
        // An out-of-range selected index still sets currentItem, so every tab shows the unselected
        // colour, nothing scrolls and no underline is drawn.
        select(selected);
    }

    public TextView getTab(int position) {
        return tabs.get(position);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        if (viewPager != null) {
            // Turning the pager fires onPageSelected, which calls select too; running select twice
            // for one position gives the same result.
            viewPager.setCurrentItem(position);
        }
        select(position);
    }

    public void setOnTabLayoutItemSelectListener(OnTabItemSelectListener listener) {
        this.listener = listener;
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        List<CharSequence> titles = new ArrayList<>();
        // A pager without an adapter gives an empty title list and so no tabs.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i));
        }
        setTabTitles(titles, pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void onTabClick(int position) {
        // currentItem is updated before the listener runs, so getCurrentItem already returns the
        // tapped position inside the callback.
        setCurrentItem(position);
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }

    private void select(int position) {
        currentItem = position;
        updateTabColors();
        if (position >= 0 && position < tabs.size()) {
            final View tab = tabs.get(position);
            // Posted so the tab's left and width come from a finished layout; a 1080px view with a
            // tab at left 900 and 200 wide scrolls to 900 - 440 = 460, and the scroll view clamps
            // the value to its range.
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
        invalidate();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == currentItem ? textColorSelect : textColorUnSelect);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn without a drawable or with a current index outside the tabs.
        if (bottomLine == null || currentItem < 0 || currentItem >= tabs.size()) {
            return;
        }
        View tab = tabs.get(currentItem);
        int center = tab.getLeft() + tab.getWidth() / 2;
        // The line is centred under the tab and sits on the view's bottom edge: a tab centred at
        // 300 with a 40px line spans 280 to 320.
        bottomLine.setBounds(center - bottomLineWidth / 2, getHeight() - bottomLineHeight,
                center + bottomLineWidth / 2, getHeight());
        bottomLine.draw(canvas);
    }
}
