// Stand-in for Tencent Bugly (crash reports and upgrade checks; its servers are not reached here): keeps the settings, reports nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
