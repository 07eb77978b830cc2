package com.wellera.utils;

import android.content.Context;
import android.text.InputFilter;

/**
 * dp to pixel conversion and the input filters of name fields.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Limits a text field to maxLength characters.
     */
    public static InputFilter[] lengthFilters(Context context, int maxLength) {
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
    }

    /**
     * For a person's name: letters (including Chinese characters) and the middle dot only.
     */
    public static InputFilter[] createInputFilters(Context context) {
        InputFilter nameFilter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetter(c) || c == '·') {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept.toString();
        };
        return new InputFilter[]{nameFilter};
    }
}
