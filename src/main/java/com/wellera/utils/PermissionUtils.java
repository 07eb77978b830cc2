package com.wellera.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helper (the callers name it after permissions). Three jobs under the names the
 * screens use:
 * - fitsSystemWindows of the content root (Activity, boolean);
 * - a transparent status bar drawn over by the layout (Activity);
 * - dark status bar icons (Activity, boolean) -> false where the system can't, so the caller
 *   falls back to a status bar colour (Activity, int).
 */
public class PermissionUtils {

    // ---- content root fitsSystemWindows

    private static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    public static void setStatusBarMode(Activity activity, boolean fitSystemWindows) {
        setRootViewFitsSystemWindows(activity, fitSystemWindows);
    }

    public static void setStatusBarVisible(Activity activity, boolean fitSystemWindows) {
        setRootViewFitsSystemWindows(activity, fitSystemWindows);
    }

    public static void setFullScreen(Activity activity, boolean fitSystemWindows) {
        setRootViewFitsSystemWindows(activity, fitSystemWindows);
    }

    public static void applyScreenMode(Activity activity, boolean fitSystemWindows) {
        setRootViewFitsSystemWindows(activity, fitSystemWindows);
    }

    public static void setAllowed(Activity activity, boolean fitSystemWindows) {
        setRootViewFitsSystemWindows(activity, fitSystemWindows);
    }

    // ---- transparent status bar

    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void applyStatusBar(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void check(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void requestPermission(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void resetScreen(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void hideStatusBar(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void enterFullScreen(Activity activity) {
        setTranslucentStatus(activity);
    }

    // ---- dark status bar icons; false when the system can't draw them

    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static boolean setLightStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setDarkStatusIcon(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setDarkStatusBarText(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setLightMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarLightMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean hasPermission(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean checkPermission(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean isPermissionGranted(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean hasStoragePermission(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    // ---- status bar colour

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setBarColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void requestPermission(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void requestStoragePermission(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }
}
