/*
 * Draws an ImageView with rounded corners by clipping the canvas to a rounded rectangle before the
 * normal image drawing runs.
 */
package com.ixrator.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that clips what it draws to a rectangle with 4dp rounded corners.
 */
public class RoundRecImageView extends ImageView {
    private final Path clipPath = new Path();
    private final float radius;

    public RoundRecImageView(Context context) {
        this(context, null);
    }

    public RoundRecImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4dp converted to pixels; on a screen with density 3.0 it is 12px.
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current width and height, so a resized view
        // keeps its rounding. save and restore keep the clip from affecting later drawing on the
        // same canvas.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
