/*
 * Collects the device and app fields into a new map on each call, with buildParams returning that
 * same map as a plain Map. The resolution, networkMode and appVersion helpers each supply one
 * field. getDeviceId stands apart, because build takes its uuid from App.getDeviceId.
 */
package com.wellera.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.wellera.App;
import com.wellera.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device and app description sent with login and registration requests.
 */
public class BaseParamsBuilder {

    public static HashMap<String, String> build(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // The version is read once so that app_version and app_build come from the same text.
        String appVersion = appVersion(context);
        params.put("platform", "android");
        params.put("uuid", App.getDeviceId(context));
        params.put("mobiletype", Build.BRAND + " " + Build.MODEL);
        params.put("mobileos", "Android " + Build.VERSION.RELEASE);
        params.put("resolution", resolution(context));
        params.put("networkmode", networkMode(context));
        params.put("app_name", context.getString(R.string.app_name));
        params.put("app_version", appVersion);
        // app_build is the part after the last dot, so "2.3.15" gives "15". Without a dot,
        // lastIndexOf is -1 and the whole name is used.
        params.put("app_build", appVersion.substring(appVersion.lastIndexOf(".") + 1));
        return params;
    }

    public static Map<String, String> buildParams(Context context) {
        return build(context);
    }

    /**
     * ANDROID_ID, or a random UUID where the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            // A new UUID is made on every call, so a device without ANDROID_ID gets a different id
            // each time.
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    /**
     * Screen size in pixels, "widthxheight".
     */
    public static String resolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String networkMode(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        // A null info means there is no active network at all.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, for example Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static String appVersion(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the lookup fails or versionName is null, "1.0.0" is used, so app_build becomes "0".
        return version == null ? "1.0.0" : version;
    }
}
