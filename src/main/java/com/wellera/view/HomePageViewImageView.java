package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home page's ad and cover images: rounded network images.
 */
public class HomePageViewImageView extends RoundAnyImageView {

    public HomePageViewImageView(Context context) {
        super(context);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
