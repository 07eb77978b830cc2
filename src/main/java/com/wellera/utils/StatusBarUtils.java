package com.wellera.utils;

import android.app.Activity;

/**
 * Status bar font and colour (the same as PermissionUtils' dark icons and colour).
 */
public class StatusBarUtils {

    public static boolean setDarkFont(Activity activity, boolean dark) {
        return PermissionUtils.setStatusBarDarkTheme(activity, dark);
    }

    public static void setColor(Activity activity, int color) {
        PermissionUtils.setStatusBarColor(activity, color);
    }
}
