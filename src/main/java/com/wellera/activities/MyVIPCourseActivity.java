/*
 * Shows one of three course lists in a single container by swapping in a MyCourseListFragment for
 * a state number from 1 to 3 and colouring the matching tab as checked. Every tab click and the
 * starting "state" extra go through showState, so the tab colours and the shown fragment stay in
 * step.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.fragments.MyCourseListFragment;

/** The user's courses in three tabs: 学习中, 已失效 and 已冻结 (states 1-3; the "state" extra picks the first shown). */
public class MyVIPCourseActivity extends BaseActivity {

    private static final int[] TABS = {R.id.my_vip_course_tab1, R.id.my_vip_course_tab2, R.id.my_vip_course_tab3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip_course);
        for (int i = 0; i < TABS.length; i++) {
            // A fresh final variable on each pass lets every lambda capture its own number: tab
            // index 0 gives state 1, and index 2 gives state 3.
            final int state = i + 1;
            findViewById(TABS[i]).setOnClickListener(v -> showState(state));
        }
        String state = getIntent().getStringExtra("state");
        // A missing extra means state 1; any other value must be a decimal number, because
        // parseInt reads it.
        showState(Integer.parseInt(state == null ? "1" : state));
    }

    private void showState(int state) {
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(i + 1 == state
                    ? R.color.theme_title_tab_checked : R.color.theme_title_tab_unchecked));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.my_vip_course_fl, MyCourseListFragment.newInstance(state)).commit();
    }
}
