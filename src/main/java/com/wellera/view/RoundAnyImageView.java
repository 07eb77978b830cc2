/*
 * Clips the network image to a rounded rectangle that matches the view's current size. The radius
 * is fixed at 8dp.
 */
package com.wellera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image with rounded corners (8dp), used for banners and covers.
 */
public class RoundAnyImageView extends NetworkImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundAnyImageView(Context context) {
        this(context, null);
    }

    public RoundAnyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels; at density 3 this is 24px.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so the clip follows size changes without needing a
        // layout hook.
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from leaking into anything drawn on the
        // canvas afterwards.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
