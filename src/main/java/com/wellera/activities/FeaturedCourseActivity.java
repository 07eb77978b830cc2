package com.wellera.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellera.R;
import com.wellera.fragments.FeaturedCourseFragment;

public class FeaturedCourseActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private FeaturedCourseFragment courseFragment;
    // 容器
    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_featured_course_layout);
        showCourseFragment();
    }

    /**
     * Places a new FeaturedCourseFragment into content_fl and commits it. contentLayout is looked up, but
     * the fragment is attached by container id.
     */
    private void showCourseFragment() {
        contentLayout = findViewById(R.id.content_fl);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        courseFragment = new FeaturedCourseFragment();
        transaction.replace(R.id.content_fl, courseFragment);
        //提交事务
        transaction.commit();
    }
}
