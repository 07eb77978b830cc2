/*
 * Builds five star ImageViews in the constructor. Tapping a star sets the rating to that star's
 * 1-based position, redraws the stars and notifies the listener. The rating starts at 0, so every
 * star begins off. No public method sets the rating, so it changes only through taps.
 */
package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellera.R;

/**
 * Five stars; tapping a star rates 1 to 5 and tells the listener.
 */
public class FullRatingBar extends LinearLayout {

    public interface RatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;
    private RatingChangeListener listener;
    private float rating;

    public FullRatingBar(Context context) {
        this(context, null);
    }

    public FullRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Stars are 32dp squares with a quarter-size margin on each side: at density 2 that is
        // 64px stars with 16px margins, 32px between neighbours.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 4, 0, size / 4, 0);
            star.setLayoutParams(lp);
            // Copies the 1-based value into a final local for the click lambda; the first star
            // rates 1 and the last rates 5.
            final int value = i + 1;
            star.setOnClickListener(v -> setRating(value));
            addView(star);
        }
        showRating();
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    private void setRating(float rating) {
        this.rating = rating;
        showRating();
        // The listener fires on every tap, even when the same star is tapped again.
        if (listener != null) {
            listener.onRatingChange(rating);
        }
    }

    private void showRating() {
        // A star is on when its index is below the rating: a rating of 3 lights indexes 0, 1 and
        // 2.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < rating ? R.drawable.full_rating_star_on : R.drawable.full_rating_star_off);
        }
    }
}
