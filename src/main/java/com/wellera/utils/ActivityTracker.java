/*
 * Two static lists with no locking: register and unregister add or drop a live activity, onSaved
 * records one at most once, and onDestroyed takes it out of both lists.
 */
package com.wellera.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live BaseActivity screens and those whose state the system has saved.
 */
public class ActivityTracker {

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<Activity> savedActivities = new ArrayList<>();

    public static void register(Activity activity) {
        activities.add(activity);
    }

    public static void unregister(Activity activity) {
        activities.remove(activity);
    }

    public static void onSaved(Activity activity) {
        // The contains check stops an activity whose state is saved repeatedly from being listed
        // twice.
        if (!savedActivities.contains(activity)) {
            savedActivities.add(activity);
        }
    }

    public static void onDestroyed(Activity activity) {
        savedActivities.remove(activity);
        activities.remove(activity);
    }
}
