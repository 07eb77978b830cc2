// Stand-in for Tencent Bugly (crash reports and upgrade checks; its servers are not reached here): keeps the settings, reports nothing.
package com.tencent.bugly.beta;

import android.app.Activity;

import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean autoCheckUpgrade = true;
    public static long initDelay = 3000;
    public static String appChannel;
    public static int largeIconId;
    public static int smallIconId;
    public static int defaultBannerId;
    public static boolean showInterruptedStrategy = true;
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();
    public static int upgradeDialogLayoutId;
    public static boolean enableHotfix;
    public static UpgradeListener upgradeListener;

    public static void unregisterDownloadListener() {
    }
}
