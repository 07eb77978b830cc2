package com.wellera.utils;

/**
 * Build switches by index. Switch 0 hides the WeChat parts (WeChat login and binding, sharing,
 * the promotion entry); this build keeps them, so it is off.
 */
public class ConfigUtils {

    private static final boolean[] FLAGS = {false};

    public static boolean getFlag(int index, boolean defValue) {
        return index >= 0 && index < FLAGS.length ? FLAGS[index] : defValue;
    }

    public static boolean checkFlag(int index, boolean defValue) {
        return getFlag(index, defValue);
    }

    public static boolean checkFlagValue(int index) {
        return getFlag(index, false);
    }

    public static boolean isFlagSet(int index) {
        return getFlag(index, false);
    }

    public static boolean isHidden(int index) {
        return getFlag(index, false);
    }

    public static boolean isShareHidden(int index) {
        return getFlag(index, false);
    }
}
