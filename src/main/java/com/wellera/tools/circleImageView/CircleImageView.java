package com.wellera.tools.circleImageView;

import android.content.Context;
import android.util.AttributeSet;

import com.wellera.view.CircleNetworkImage;

/**
 * The round avatar of the account screens: a circular network image.
 */
public class CircleImageView extends CircleNetworkImage {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
