package com.wellera.activities;

/** A screen the app starts; no first-commit file holds its content. */
public class SelectServicesActivity extends BaseActivity {

    /** Set when the chosen services changed, so a video page of a unit reloads its list. */
    public static boolean needRefresh;
}
