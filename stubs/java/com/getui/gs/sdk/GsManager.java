// Stand-in for the Getui GS (user statistics) SDK (not served here): the calls only return.
package com.getui.gs.sdk;

import android.content.Context;

public class GsManager {
    private static final GsManager instance = new GsManager();

    public static GsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
