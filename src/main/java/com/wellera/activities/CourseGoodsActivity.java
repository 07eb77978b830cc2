/*
 * Hosts a CourseListFragment for one category, with the screen title set to the course name from
 * the launch intent. On a fresh start the fragment is built with the category id, course name and
 * big class id; after recreation it is taken back from the saved state. Either way it is then
 * placed into course_goods_layout.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.fragments.CourseListFragment;
import com.wellera.utils.PermissionUtils;

//商品列表一级页面，其实就是跳转二级界面二级fragment

public class CourseGoodsActivity extends BaseActivity {
    private CourseListFragment splitFragment;
    private TextView titleView;
    private String categoryId = "";
    private String courseName = "";
    private String bigClass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_course_goods_activity_layout);
        // The extras are read only when bigClass is non-empty; otherwise all three stay "" and the
        // title shows empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bigClass"))) {
            categoryId = getIntent().getStringExtra("categoryId");
            courseName = getIntent().getStringExtra("courseName");
            bigClass = getIntent().getStringExtra("bigClass");
        }
        titleView = (TextView) findViewById(R.id.id_title);
        titleView.setText(courseName);
        if (savedInstanceState != null) {
            // Takes back the instance that onSaveInstanceState stored under mSplitFragment instead
            // of building a new one.
            splitFragment = (CourseListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mSplitFragment");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("categoryid", categoryId);
            bundle.putString("courseName", courseName);
            bundle.putString("bigclassid", bigClass);
            splitFragment = CourseListFragment.newInstance(bigClass, categoryId);
            splitFragment.setUserVisibleHint(true);
            // setArguments replaces any bundle the fragment already held, so the fragment sees the
            // keys categoryid, courseName and bigclassid.
            splitFragment.setArguments(bundle);
        }
        // The replace runs on both the fresh and the restored path.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.course_goods_layout, splitFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        getSupportFragmentManager().putFragment(outState, "mSplitFragment", splitFragment);
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
