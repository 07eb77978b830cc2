/*
 * Clips Volley's NetworkImageView drawing to a shape rebuilt each frame from the current size. By
 * default the shape is a centred circle whose radius is half the shorter side; after
 * setRoundCorner(true, dp) it is a rounded rectangle over the whole view. setRoundCorner converts
 * dp to pixels once and onDraw reads the stored radius.
 */
package com.wellera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image clipped to a circle, or to a rounded rectangle after setRoundCorner(true, dp).
 */
public class CircleNetworkImage extends NetworkImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private boolean roundCorner;
    private float cornerRadius;

    public CircleNetworkImage(Context context) {
        super(context);
    }

    public CircleNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRoundCorner(boolean roundCorner, int radiusDp) {
        this.roundCorner = roundCorner;
        // Converts dp to pixels: 8dp at density 2 gives a 16px radius.
        this.cornerRadius = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        if (roundCorner) {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            // A 100x80 view gets radius 40 centred at (50, 40), so the longer sides are trimmed
            // and the circle touches the shorter ones.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        }
        // Saving and restoring around super.onDraw limits the clip to the image itself, so
        // anything drawn after it on the same canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
