/*
 * Hosts two tabs, wrong questions and collected questions, in one container. Each tab tap swaps a
 * new WrongTopicsFragment or CollectionFragment into wrong_collection_fl. The extras categoryId,
 * courseIds and fromClass are read into public fields before the layout is set. A missing
 * categoryId or courseIds falls back to App.getInstance().homeCourses, or to an empty string when
 * that is null.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.fragments.CollectionFragment;
import com.wellera.fragments.WrongTopicsFragment;

/**
 * Wrong questions and collected questions in two tabs (isWrong false opens the collections). The
 * fragments read categoryId, courseIds (comma-separated) and from (the caller's fromClass); without
 * extras they are the current exam and its courses.
 */
public class WrongTopicsAndCollectionActivity extends BaseActivity {

    /**
     * These are set once in onCreate, before the first fragment is committed, and are not changed
     * afterwards.
     */
    public String categoryId;
    public String courseIds;
    public String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getIntent().getStringExtra("categoryId");
        courseIds = getIntent().getStringExtra("courseIds");
        from = getIntent().getStringExtra("fromClass");
        if (categoryId == null) {
            // Concatenating with "" gives the category id as text, so 12 becomes "12". With no
            // current exam the value is "".
            categoryId = App.getInstance().homeCourses != null ? App.getInstance().homeCourses.getCategoryId() + "" : "";
        }
        if (courseIds == null) {
            // getCourseIds is called only when the course list is non-null; otherwise courseIds is
            // the empty string.
            courseIds = App.getInstance().homeCourses != null && App.getInstance().homeCourses.getCourseList() != null
                    ? App.getInstance().homeCourses.getCourseIds() : "";
        }
        setContentView(R.layout.activity_wrong_topics_and_collection);
        final TextView wrongTab = findViewById(R.id.wrong_tab_tv);
        final TextView collectionTab = findViewById(R.id.collection_tab_tv);
        wrongTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(wrongTab, collectionTab, true);
            }
        });
        collectionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(wrongTab, collectionTab, false);
            }
        });
        // The starting tab comes from isWrong, which defaults to true, so a plain start opens the
        // wrong questions.
        showTab(wrongTab, collectionTab, getIntent().getBooleanExtra("isWrong", true));
    }

    /**
     * Colors the chosen tab g5b78e2 and the other g676767, then replaces the container's fragment
     * with a new instance. Tapping the tab already shown still builds a fresh fragment. commit
     * schedules the transaction rather than running it at once.
     */
    private void showTab(TextView wrongTab, TextView collectionTab, boolean wrong) {
        wrongTab.setTextColor(getResources().getColor(wrong ? R.color.g5b78e2 : R.color.g676767));
        collectionTab.setTextColor(getResources().getColor(wrong ? R.color.g676767 : R.color.g5b78e2));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.wrong_collection_fl, wrong ? new WrongTopicsFragment() : new CollectionFragment())
                .commit();
    }
}
