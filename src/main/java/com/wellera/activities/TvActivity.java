package com.wellera.activities;

import android.os.Bundle;

import com.wellera.R;
import com.wellera.fragments.CourseTreeFragment;

/**
 * The knowledge-point tree of a course, shown by a CourseTreeFragment that gets this screen's
 * extras (ClassListBaen, kpid, courseId, module). selectedPointId is the chosen point, the kpid
 * extra at first; needScroll stays set until the tree has opened on it.
 */
public class TvActivity extends BaseActivity {

    public String selectedPointId;
    public boolean needScroll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        selectedPointId = getIntent().getStringExtra("kpid");
        if (savedInstanceState == null) {
            CourseTreeFragment fragment = new CourseTreeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.tv_tree_container, fragment).commit();
        }
    }
}
