package com.wellera.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.exoplayer2.MediaItem;
import com.wellera.exoplayer.ExoVideoView;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers for screens with the real ExoPlayer: the device on Wi-Fi, the clock moved on while waiting. */
public final class Playback {

    private Playback() {
    }

    /** The players show their mobile-data prompt (and pause) unless the device is on Wi-Fi. */
    public static void onWifi(Context context) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Like TestServer.waitFor, but moves the clock on by 100 ms a step so the player's playback runs. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The URI the player was given, or null. */
    public static String source(ExoVideoView view) {
        MediaItem item = view.getExoPlayer().getCurrentMediaItem();
        return item == null ? null : item.playbackProperties.uri.toString();
    }
}
