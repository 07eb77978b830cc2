/*
 * Keeps a row of dot views in step with a ViewPager of ad fragments. Both the adapter and the dots
 * read the shared ads list. init wires the pager and a page listener, setData copies the ads and
 * makes the adapter once, and refresh rebuilds the pages and the dots from that list. Each
 * AdBannerFragment reports its close back to onClose, which removes that index and refreshes. Call
 * init before setData, since without a FragmentManager and a pager no adapter is made. Call
 * refresh after setData, since setData alone draws no dots.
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

import com.wellera.bean.ADMData;
import com.wellera.fragments.AdBannerFragment;
import com.wellera.tools.ViewPagerAdapter.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import banner.OnBannerCloseListener;

/**
 * The dots under the home ad pager. After init(fm, pager), setData fills the pager with one
 * AdBannerFragment per ad. Closing an ad takes it out of the pager; with none left the pager
 * hides.
 */
public class ViewPagerIndicatorADM extends LinearLayout implements OnBannerCloseListener {

    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    /**
     * The view's own copy of the ads; the adapter's count and the dot count both read it, so
     * changing it without refresh leaves the pager and the dots out of step.
     */
    private final List<ADMData.ListBean> ads = new ArrayList<>();
    private int layoutRes;
    private Fragment host;
    private AdPagerAdapter adapter;
    /**
     * Whether dots are drawn VISIBLE or INVISIBLE; kept so that dots rebuilt later by buildDots
     * take the last setting.
     */
    private boolean visible = true;

    /**
     * Held in a field so that init can remove this same listener from an earlier pager before
     * adding it to the new one.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public ViewPagerIndicatorADM(Context context) {
        this(context, null);
    }

    public ViewPagerIndicatorADM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void init(FragmentManager fragmentManager, MyViewPager viewPager) {
        // On a second init call, detaches from the old pager so it no longer moves these dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        // Dropped so that the next setData makes a fresh adapter for the new pager.
        this.adapter = null;
        viewPager.addOnPageChangeListener(pageListener);
    }

    public void setData(List<ADMData.ListBean> ads, int layoutRes, Fragment host) {
        // Copies the caller's list instead of keeping it; a null list leaves the pager empty.
        this.ads.clear();
        if (ads != null) {
            this.ads.addAll(ads);
        }
        this.layoutRes = layoutRes;
        this.host = host;
        // The adapter is made only once per init; later setData calls just swap the list contents
        // and need refresh to show them.
        if (adapter == null && fragmentManager != null && viewPager != null) {
            adapter = new AdPagerAdapter(fragmentManager);
            viewPager.setAdapter(adapter);
        }
    }

    public void refresh() {
        if (adapter != null) {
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

    @Override
    public void onClose(int index) {
        // Ignores a close that arrives after the host fragment has left, or whose index is outside
        // the current list.
        if (host == null || !host.isAdded() || index < 0 || index >= ads.size()) {
            return;
        }
        ads.remove(index);
        refresh();
        // With no ads left the whole pager is hidden.
        if (ads.isEmpty()) {
            viewPager.setVisibility(GONE);
        }
        // With one ad left the dots are hidden, since size > 1 is false for 1.
        setVisible(ads.size() > 1);
    }

    private void buildDots() {
        removeAllViews();
        // Dot side of 6 dp in pixels, e.g. 18 px at density 3.0; half of it, 9 px, is the margin
        // on each side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < ads.size(); i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(lp);
            dot.setVisibility(visible ? VISIBLE : INVISIBLE);
            addView(dot);
        }
        // Highlights the pager's current page, or the first dot when there is no pager.
        selectDot(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    private void selectDot(int position) {
        // A new oval drawable for each dot on every call: white for the selected index,
        // half-transparent white for the rest; a position past the last dot leaves none white.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            getChildAt(i).setBackground(dot);
        }
    }

    private class AdPagerAdapter extends FragmentStatePagerAdapter {

        AdPagerAdapter(FragmentManager fm) {
            // Only the fragment of the page on screen is resumed.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is fixed into the fragment when it is made and comes back through
            // onClose as the index to remove.
            AdBannerFragment fragment = AdBannerFragment.newInstance(ads.get(position), layoutRes, position);
            fragment.setListener(ViewPagerIndicatorADM.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so after a removal all fragments are made again with
            // their new positions instead of keeping old indices.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
