/*
 * Reads this app's received byte count from TrafficStats for its uid. On each getSpeedText call it
 * divides the bytes since the previous call by the time since then. The constructor registers a
 * connectivity receiver, and each broadcast leads to a fresh reading of the active network for the
 * listener. stop unregisters it, and through registered it also silences a report still queued.
 * lastBytes and lastTime carry over between calls, so the first reading covers the time since
 * construction.
 */
package com.wellera.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Reports network changes (ConnectivityManager type, -1 without a connection) and measures the
 * download speed of the app between two calls of getSpeedText.
 */
public class SpeedMonitor {

    public interface SpeedListener {
        void onNetworkChange(int networkType);
    }

    private final Context context;
    private final SpeedListener listener;
    /**
     * Byte count and elapsedRealtime of the previous reading; getSpeedText replaces both on every
     * call.
     */
    private long lastBytes;
    private long lastTime;
    /**
     * Guards both the unregister call and late reportNetwork runs, so stop can be called more than
     * once.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reportNetwork();
        }
    };

    public SpeedMonitor(Context context, SpeedListener listener) {
        this.context = context;
        this.listener = listener;
        this.lastBytes = receivedBytes();
        this.lastTime = SystemClock.elapsedRealtime();
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
        // Without a sticky broadcast the current state is reported once, as the sticky one would.
        if (sticky == null) {
            new Handler(Looper.getMainLooper()).post(this::reportNetwork);
        }
    }

    private void reportNetwork() {
        if (!registered) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        listener.onNetworkChange(info != null && info.isConnected() ? info.getType() : -1);
    }

    private long receivedBytes() {
        long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        // An unsupported counter reads as 0 bytes.
        return bytes == TrafficStats.UNSUPPORTED ? 0L : bytes;
    }

    public String getSpeedText() {
        long bytes = receivedBytes();
        long now = SystemClock.elapsedRealtime();
        // The now > lastTime check avoids a division by zero when two calls fall in the same
        // millisecond. Example: 2,097,152 bytes in 1000 ms gives 2,097,152 B/s, shown as
        // "2.0MB/s". 512,000 bytes in 2000 ms gives 256,000 B/s, shown as "250KB/s", since the KB
        // branch truncates.
        long speed = now > lastTime ? (bytes - lastBytes) * 1000L / (now - lastTime) : 0L;
        lastBytes = bytes;
        lastTime = now;
        if (speed >= 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.1fMB/s", speed / 1024f / 1024f);
        }
        return (speed / 1024L) + "KB/s";
    }

    public void stop() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }
}
