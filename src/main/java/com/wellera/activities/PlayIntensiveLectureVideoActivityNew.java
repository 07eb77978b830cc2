package com.wellera.activities;

/** A screen the app starts; no first-commit file holds its content. */
public class PlayIntensiveLectureVideoActivityNew extends BaseActivity {

    /** Whether a lecture video page is open; then its courseware URL t stands in for a missing one. */
    public static boolean v;
    public static String t;
}
