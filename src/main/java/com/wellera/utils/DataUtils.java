package com.wellera.utils;

import android.text.TextUtils;

/**
 * Small conversions for the download records.
 */
public class DataUtils {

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
