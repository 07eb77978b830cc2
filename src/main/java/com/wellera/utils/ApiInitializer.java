package com.wellera.utils;

import android.app.Activity;

import com.wellera.App;

/**
 * Called by every BaseActivity when it is created: the app keeps it as its current activity.
 */
public class ApiInitializer {

    public static void init(Activity activity, App app) {
        app.currentActivity = activity;
    }
}
