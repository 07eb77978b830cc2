package com.wellera.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reads the device id and hands it to the callback on the main thread.
 */
public class DeviceIdFetcher {

    public interface Callback {
        void onDeviceId(String id);
    }

    private final Callback callback;

    public DeviceIdFetcher(Callback callback) {
        this.callback = callback;
    }

    public void fetch(Context context) {
        final String id = BaseParamsBuilder.getDeviceId(context);
        new Handler(Looper.getMainLooper()).post(() -> callback.onDeviceId(id));
    }
}
