package com.wellera.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Small conversions for the download records.
 */
public class DataUtils {

    /**
     * Milliseconds split into whole "hour", "minute" and "second" (e.g. 3,725,000 gives 1, 2, 5).
     */
    public static Map<String, Long> formatTime(long millis) {
        long seconds = millis / 1000;
        Map<String, Long> time = new HashMap<>();
        time.put("hour", seconds / 3600);
        time.put("minute", seconds % 3600 / 60);
        time.put("second", seconds % 60);
        return time;
    }

    /**
     * Text stored in a record's extra field: null becomes "", surrounding blanks go.
     */
    public static String format(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Identity under which a Baijiayun download task is kept: the class id, "0" when there is
     * none.
     */
    public static String getPartnerId(String classId) {
        return TextUtils.isEmpty(classId) ? "0" : classId;
    }
}
