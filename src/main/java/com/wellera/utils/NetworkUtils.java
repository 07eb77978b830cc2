/*
 * Asks ConnectivityManager whether a connected network exists and finds the device's IPv4 address
 * by walking its network interfaces. isConnected and getIp are plain aliases, and getDeviceId
 * returns the id held by App.
 */
package com.wellera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellera.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // getSystemService may return null; that case is reported as no active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The first non-loopback IPv4 address of the device, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            // Interfaces are scanned in the order the system lists them and the first match wins,
            // so with several links up the result depends on that order.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // After a SocketException the trace is only printed, and control falls through to
            // return the empty string.
            e.printStackTrace();
        }
        return "";
    }

    public static String getIp() {
        return getIpAddress();
    }

    /**
     * The device id App keeps (read from prefs in App.attachBaseContext).
     */
    public static String getDeviceId() {
        return App.deviceId;
    }
}
