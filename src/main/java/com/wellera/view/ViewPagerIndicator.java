/*
 * Keeps one dot per page and highlights the current one through a page-change listener on the
 * attached pager. In banner mode it also owns a FragmentStatePagerAdapter built on the shared
 * banners list. Later setBanners calls only mark that adapter stale, and refresh() applies the
 * change. Each call that changes pages or count rebuilds the dots from pageCount.
 */
package com.wellera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellera.bean.ViewPagerBanner;
import com.wellera.fragments.BannerFragment;
import com.wellera.tools.ViewPagerAdapter.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The dots under a banner pager. After init(fm, pager), setBanners fills the pager with one
 * BannerFragment per banner (layoutRes holds the page's R.id.imageView); refresh redraws the dots
 * for the current page. setViewPager(count, pager) only draws dots for a pager filled elsewhere.
 */
public class ViewPagerIndicator extends LinearLayout {

    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private final List<ViewPagerBanner> banners = new ArrayList<>();
    private int layoutRes;
    private String isMainAct;
    private BannerPagerAdapter adapter;
    /**
     * True when banners were replaced after the adapter existed and the pager has not yet been
     * told.
     */
    private boolean dataChanged;
    private int pageCount;
    /**
     * Kept so that dots rebuilt later get the same visibility.
     */
    private boolean visible = true;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void init(FragmentManager fragmentManager, MyViewPager viewPager) {
        this.fragmentManager = fragmentManager;
        attach(viewPager);
    }

    /**
     * The adapter is made on the first call after init. After that, the new list shows in the
     * pager only once refresh is called. The dots are rebuilt right away from the new size.
     */
    public void setBanners(List<ViewPagerBanner> banners, int layoutRes, String isMainAct) {
        this.banners.clear();
        if (banners != null) {
            this.banners.addAll(banners);
        }
        this.layoutRes = layoutRes;
        this.isMainAct = isMainAct;
        dataChanged = true;
        // Without init, no adapter is made here and the dots still follow the banner count.
        if (adapter == null && fragmentManager != null && viewPager != null) {
            adapter = new BannerPagerAdapter(fragmentManager);
            viewPager.setAdapter(adapter);
            dataChanged = false;
        }
        pageCount = this.banners.size();
        buildDots();
    }

    /**
     * This replaces the page count used for the dots. Any banner adapter already set on an earlier
     * pager is not moved to this one.
     */
    public void setViewPager(int pageCount, MyViewPager viewPager) {
        attach(viewPager);
        this.pageCount = pageCount;
        buildDots();
    }

    public void refresh() {
        // The flag is cleared before notifying, so repeated refresh calls do not reload the pages
        // again.
        if (adapter != null && dataChanged) {
            dataChanged = false;
            adapter.notifyDataSetChanged();
        }
        buildDots();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * The listener is removed from the previous pager so that one pager's page changes do not move
     * these dots. The pager passed in must not be null.
     */
    private void attach(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
    }

    private void buildDots() {
        // All dots are recreated, so the dot count always matches pageCount; with 0 pages none are
        // shown.
        removeAllViews();
        // Dots are 6dp squares with half their size as side margins.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(lp);
            dot.setVisibility(visible ? VISIBLE : INVISIBLE);
            addView(dot);
        }
        // Without a pager, the first dot is highlighted.
        selectDot(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The position is taken modulo the dot count, so a position past the last dot wraps: 5
            // with 3 dots lights dot 2. Math.max guards against dividing by zero.
            dot.setColor(i == position % Math.max(1, getChildCount()) ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            getChildAt(i).setBackground(dot);
        }
    }

    private class BannerPagerAdapter extends FragmentStatePagerAdapter {

        BannerPagerAdapter(FragmentManager fm) {
            // Only the visible page's fragment is moved to the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments read the shared banners list and the layout and flag fields at creation
            // time, so the values from the latest setBanners apply.
            return BannerFragment.newInstance(banners.get(position), layoutRes, isMainAct);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every page instead
         * of keeping stale fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
