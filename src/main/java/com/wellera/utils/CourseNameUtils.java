package com.wellera.utils;

import android.text.TextUtils;

/**
 * Builds a download label from a course tree path (group, chapter, lesson).
 */
public class CourseNameUtils {

    /**
     * Joins the names with "-", leaving out null or empty ones, e.g. ("第一章", null, "第1讲") gives
     * "第一章-第1讲".
     */
    public static String joinNames(String group, String chapter, String lesson) {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[]{group, chapter, lesson}) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
