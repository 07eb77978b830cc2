/*
 * Registers a connectivity broadcast receiver on the application context between start and stop.
 * On each broadcast it checks NetworkUtils.isNetworkAvailable and shows the activity's network
 * error toast when nothing is connected.
 */
package com.wellera.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.wellera.activities.BaseActivity;

/**
 * Watches connectivity while started and shows the network error toast on the given screen when
 * the connection is lost.
 */
public class NetworkMonitor {

    private final BaseActivity activity;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                BaseActivity.showNetworkErrorToast(activity);
            }
        }
    };

    public NetworkMonitor(BaseActivity activity) {
        this.activity = activity;
    }

    public void start() {
        // The receiver is registered on the application context. Calling stop without a matching
        // start makes unregisterReceiver throw IllegalArgumentException.
        activity.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        activity.getApplicationContext().unregisterReceiver(receiver);
    }
}
