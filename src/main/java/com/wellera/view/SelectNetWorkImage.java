package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A course icon loaded from the network; the adapters tint it by its buy state.
 */
public class SelectNetWorkImage extends NetworkImageView {

    public SelectNetWorkImage(Context context) {
        super(context);
    }

    public SelectNetWorkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
