package com.wellera.core;

import android.content.Context;

import com.wellera.App;
import com.wellera.activities.BaseActivity;

/**
 * Work that starts with the main screen: the network monitor on that screen.
 */
public class AppInitializer {

    private static AppInitializer instance;

    public static AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init(Context context) {
        App.getInstance().startNetworkMonitor((BaseActivity) context);
    }
}
