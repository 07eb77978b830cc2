/*
 * Provides one null-or-empty test that works across strings, arrays, collections, maps and
 * Android's sparse and simple-map containers. isEmpty checks the types in turn and returns true at
 * the first one that is empty. Any other object, whether a non-empty container or an unlisted type
 * such as an Integer, returns false.
 */
package com.wellera.utils;

import android.os.Build;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyCheckUtils {
    /**
     * 判断传入的值是否没有意义
     *
     * @param value 传入的值
     * @return true or false
     */
    public static boolean isEmpty(Object value) {

        if (value == null) {
            return true;
        } else {
            // Any CharSequence counts, so a StringBuilder of length 0 is empty, but a string of
            // spaces such as "  " is not.
            if (value instanceof CharSequence && value.toString().length() == 0) {
                return true;
            } else {
                // Array.getLength handles primitive and object arrays alike, so new int[0] and new
                // String[0] are both empty.
                if (value.getClass().isArray() && Array.getLength(value) == 0) {
                    return true;
                } else {
                    if (value instanceof Collection && ((Collection) value).isEmpty()) {
                        return true;
                    } else {
                        if (value instanceof Map && ((Map) value).isEmpty()) {
                            return true;
                        } else {
                            // SimpleArrayMap from androidx does not implement java.util.Map, so it
                            // needs a check of its own.
                            if (value instanceof androidx.collection.SimpleArrayMap && ((androidx.collection.SimpleArrayMap) value).isEmpty()) {
                                return true;
                            } else {
                                if (value instanceof SparseArray<?> && ((SparseArray<?>) value).size() == 0) {
                                    return true;
                                } else {
                                    if (value instanceof SparseBooleanArray && ((SparseBooleanArray) value).size() == 0) {
                                        return true;
                                    } else {
                                        if (value instanceof SparseIntArray && ((SparseIntArray) value).size() == 0) {
                                            return true;
                                        } else {
                                            // SparseLongArray is tested only from API 18
                                            // (JELLY_BEAN_MR2) up, where the class exists.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && value instanceof SparseLongArray && ((SparseLongArray) value).size() == 0) {
                                                return true;
                                            } else {
                                                if (value instanceof LongSparseArray<?> && ((LongSparseArray<?>) value).size() == 0) {
                                                    return true;
                                                } else {
                                                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && value instanceof LongSparseArray<?> && ((LongSparseArray<?>) value).size() == 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
