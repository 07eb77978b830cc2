package com.wellera.utils;

import com.wellera.App;

/**
 * Drops the app's in-memory image cache and Volley's disk cache when the app is left.
 */
public class CacheCleaner {

    public static void clean() {
        App.bitmapCache.evictAll();
        if (App.requestQueue != null) {
            App.requestQueue.getCache().clear();
        }
    }

    public static void clear() {
        clean();
    }
}
