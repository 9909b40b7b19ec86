/*
 * Draws each slice as two concentric arcs at the same angles: an opaque band between the
 * transparent and outer radii, and a faded band between the inside and transparent radii. The
 * outer radius is half the view's smaller side times widthScaleRadius, and the other two radii are
 * fractions of it. setPieData copies the slices and then either redraws at once or animates
 * fraction from 0 to 1; fraction scales every sweep, so the ring grows from the start angle.
 */
package io.seldatra.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.chart.PieSlice;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws slices as a ring, clockwise from the start angle, each sweeping its share of the total.
 * The ring runs from the transparent radius to the outer radius; a lighter band continues it in
 * to the inside radius.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<PieSlice> slices = new ArrayList<>();
    /**
     * 1 makes the ring reach the edge of the view's smaller side.
     */
    private double widthScaleRadius = 1;
    /**
     * With the defaults on a 200 px view, the outer radius is 100, so the opaque band runs from 80
     * to 100 and the faded band from 70 to 80.
     */
    private double radiusScaleTransparent = 0.8;
    private double radiusScaleInside = 0.7;
    private boolean animated;
    private long animatorDuration;
    /**
     * In Canvas degrees: 0 points to three o'clock and positive sweeps run clockwise.
     */
    private float startAngle;
    /**
     * The share of every sweep that is drawn; it stays 1 when there is no animation.
     */
    private float fraction = 1;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidthScaleRadius(double widthScaleRadius) {
        this.widthScaleRadius = widthScaleRadius;
    }

    public void setRadiusScaleTransparent(double radiusScaleTransparent) {
        this.radiusScaleTransparent = radiusScaleTransparent;
    }

    public void setRadiusScaleInside(double radiusScaleInside) {
        this.radiusScaleInside = radiusScaleInside;
    }

    /**
     * The chart draws no text: its callers show the score beside it and pass 0 here.
     */
    public void setCenterTextSize(float centerTextSize) {
    }

    /**
     * As {@link #setCenterTextSize}: no text is drawn.
     */
    public void setPercentTextSize(float percentTextSize) {
    }

    public void setAnimatedFlag(boolean animated) {
        this.animated = animated;
    }

    public void setAnimatorDuration(long animatorDuration) {
        this.animatorDuration = animatorDuration;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setPieData(List<PieSlice> slices) {
        // Copied, so later changes to the caller's list do not change the chart.
        this.slices = new ArrayList<>(slices);
        // The animated flag and the duration must be set before this call; changing them
        // afterwards only affects the next data.
        if (animated) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(animatorDuration);
            animator.addUpdateListener(animation -> {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = 1;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieSlice slice : slices) {
            total += slice.getValue();
        }
        // An empty list, or values that sum to zero or less, draws nothing, which also avoids
        // dividing by zero.
        if (total <= 0) {
            return;
        }
        float outer = (float) (Math.min(getWidth(), getHeight()) / 2f * widthScaleRadius);
        float transparent = (float) (outer * radiusScaleTransparent);
        float inside = (float) (outer * radiusScaleInside);
        paint.setStyle(Paint.Style.STROKE);
        float angle = startAngle;
        for (PieSlice slice : slices) {
            // Values 3 and 1 at fraction 1 sweep 270 and 90 degrees; at fraction 0.5 they sweep
            // 135 and 45, so together they cover half the circle.
            float sweep = slice.getValue() / total * 360f * fraction;
            drawBand(canvas, slice.getColor(), 255, transparent, outer, angle, sweep);
            // Alpha 96 out of 255 draws the inner band faded in the slice's own color.
            drawBand(canvas, slice.getColor(), 96, inside, transparent, angle, sweep);
            angle += sweep;
        }
    }

    private void drawBand(Canvas canvas, int color, int alpha, float from, float to, float angle, float sweep) {
        // Skips a band whose inner radius is not below its outer one, for example when
        // radiusScaleInside is not below radiusScaleTransparent.
        if (to <= from) {
            return;
        }
        // A stroke is centred on its path, so an arc at the middle radius with width to - from
        // covers exactly from to to: 80 to 100 becomes radius 90 with width 20.
        float radius = (from + to) / 2;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setColor(color);
        // setColor also sets the alpha, so the band's alpha must be applied after it.
        paint.setAlpha(alpha);
        paint.setStrokeWidth(to - from);
        canvas.drawArc(oval, angle, sweep, false, paint);
    }
}
