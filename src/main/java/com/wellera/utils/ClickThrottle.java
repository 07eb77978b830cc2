package com.wellera.utils;

/**
 * App-wide guard against repeated taps that open screens.
 */
public class ClickThrottle {

    private static long lastAllowedTime;

    /**
     * True when more than intervalMs passed since the last allowed tap; that tap then counts.
     */
    public static boolean isAllowed(long intervalMs) {
        long now = System.currentTimeMillis();
        if (now - lastAllowedTime <= intervalMs) {
            return false;
        }
        lastAllowedTime = now;
        return true;
    }

    public static boolean canClick(long intervalMs) {
        return isAllowed(intervalMs);
    }
}
