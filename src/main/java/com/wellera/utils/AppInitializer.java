package com.wellera.utils;

import com.wellera.App;

/**
 * First step of App.onCreate: installs the app's crash handler for uncaught exceptions.
 */
public class AppInitializer {

    public void init(App app) {
        Thread.setDefaultUncaughtExceptionHandler(app.crashHandler);
    }
}
