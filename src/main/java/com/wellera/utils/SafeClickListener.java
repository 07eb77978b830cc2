package com.wellera.utils;

import android.view.View;

/**
 * Click listener that drops a second click on the same listener within one second.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private long lastClickTime;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }
}
