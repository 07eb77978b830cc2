package com.wellera.activities;

import android.os.Bundle;

import com.wellera.R;
import com.wellera.fragments.IntensiveCatalogFragment;

/**
 * The video page of an intensive lecture (extras videoProductID, courseId, grade, module). Its
 * catalog is an IntensiveCatalogFragment given these extras; the catalog reports the chosen
 * section or video through playSection / playItem.
 */
public class PlayIntensiveLectureVideoActivityNew extends BaseActivity {

    /** Whether the chosen video may be evaluated; the catalog sets it from the video's isEvaluation. */
    public static boolean evaluationEnabled = true;
    /** Set once the catalog has opened the section of the video being played. */
    public boolean catalogExpanded;
    /** The video chosen in the catalog. */
    public String currentVideoId;

    /** Whether a lecture video page is open; then its courseware URL stands in for a missing one. */
    public static boolean lecturePageOpen;
    public static String lectureCoursewareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_intensive_lecture);
        if (savedInstanceState == null) {
            IntensiveCatalogFragment fragment = new IntensiveCatalogFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.catalog_container, fragment).commit();
        }
    }

    public void playSection(String videoId, int group, int section) {
        currentVideoId = videoId;
    }

    public void playItem(String videoId, int group, int section, int item) {
        currentVideoId = videoId;
    }
}
