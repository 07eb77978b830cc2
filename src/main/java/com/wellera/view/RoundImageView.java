/*
 * Clips the image to a rounded rectangle with a pixel radius set by setBorderRadius. The radius
 * defaults to 0, which gives square corners.
 */
package com.wellera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with rounded corners; the radius is set in pixels with setBorderRadius.
 */
public class RoundImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int borderRadius;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderRadius(int borderRadius) {
        // invalidate makes the new radius show on the next draw, without waiting for other
        // changes.
        this.borderRadius = borderRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is recomputed on each draw from the current width and height.
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, borderRadius, borderRadius, Path.Direction.CW);
        // The canvas state is saved before clipping and restored after the image draws, so the
        // clip applies only to the image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
