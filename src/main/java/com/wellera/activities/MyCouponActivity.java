/*
 * Switches coupon tabs by replacing the fragment in my_coupon_fl with a new MyCouponFragment whose
 * "state" is the tab's index, and marks only that tab as selected.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.fragments.MyCouponFragment;

/**
 * 我的优惠券: three tabs, usable / used / expired, each a MyCouponFragment with its "state".
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The array order sets the state value: index 0 is usable, 1 is used and 2 is expired.
     */
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        tabs = new TextView[]{findViewById(R.id.coupon_tab_usable), findViewById(R.id.coupon_tab_used),
                findViewById(R.id.coupon_tab_expired)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Opens on the first tab, state 0.
        showState(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Matches the clicked view by identity, and its index becomes the state.
            if (tabs[i] == v) {
                showState(i);
            }
        }
    }

    private void showState(int state) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == state);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        // Each click builds a new fragment, even for the tab already shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.my_coupon_fl, MyCouponFragment.newInstance(bundle))
                .commit();
    }
}
