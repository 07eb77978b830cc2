package com.wellera.utils;

import android.content.Context;

/**
 * dp to pixel conversion (the same as DensityUtils.dp2px).
 */
public class DpUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
