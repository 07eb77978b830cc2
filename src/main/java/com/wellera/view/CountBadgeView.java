/*
 * Shows a count in a text badge or hides the badge, switching its visibility to match.
 */
package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small count badge: setCount shows the number (99+ above 99), reset hides it.
 */
public class CountBadgeView extends AppCompatTextView {

    public CountBadgeView(Context context) {
        super(context);
    }

    public CountBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        // 100 shows "99+" and 5 shows "5"; zero and negative numbers are shown as given and still
        // make the badge visible.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(View.VISIBLE);
    }

    public void reset() {
        setText("");
        setVisibility(View.GONE);
    }
}
