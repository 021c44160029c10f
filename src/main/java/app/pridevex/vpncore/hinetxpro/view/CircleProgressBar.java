/*
 * Draws a circular progress ring: a faint full circle with an arc on top whose sweep is progress
 * divided by max of a full turn, starting at the top. Defaults set in the constructor are
 * overridden by XML attributes in initAttributes, which also builds the two paints. onMeasure
 * forces a square size and computes the arc bounds that onDraw uses. Setters update the fields and
 * paints and request a redraw, and the two animation methods drive a property, named by a resolved
 * string, through ObjectAnimator, which calls the matching setter on each frame.
 */
package app.pridevex.vpncore.hinetxpro.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.StringResolver;
import app.pridevex.vpncore.hinetxpro.R;

public class CircleProgressBar extends View {
    public Paint backgroundPaint;
    public Paint progressPaint;
    public RectF arcBounds;

    public float strokeWidth;
    public float progress;
    public int min;
    public int max;
    public int startAngle;
    public int color;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are set before initAttributes, which passes them as fallbacks for attributes
        // missing from the layout.
        strokeWidth = 4;
        progress = 0;
        min = 0;
        max = 100;
        // Canvas angles start at three o'clock and run clockwise, so -90 puts the start of the arc
        // at twelve o'clock.
        startAngle = -90;
        color = Color.DKGRAY;
        initAttributes(context, attrs);
    }

    /**
     * Scales the colour's own alpha rather than replacing it; an opaque colour at 0.3 gives
     * round(255 * 0.3) = 77.
     */
    public int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Allocated here because onMeasure fills it in before the first draw.
        arcBounds = new RectF();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            strokeWidth = a.getDimension(R.styleable.CircleProgressBar_strokeWidth, strokeWidth);
            progress = a.getFloat(R.styleable.CircleProgressBar_progress, progress);
            color = a.getInt(R.styleable.CircleProgressBar_color, color);
            min = a.getInt(R.styleable.CircleProgressBar_min, min);
            max = a.getInt(R.styleable.CircleProgressBar_max, max);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background ring uses the same colour at 30 percent of its alpha, so it shows as a
        // faint track under the arc.
        backgroundPaint.setColor(withAlpha(color, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps only on the progress arc, so its ends are rounded while the full background
        // circle is unaffected.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void animateProgress(float progress, int duration) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, StringResolver.resolve("", ""), progress);
        // The duration is in milliseconds and comes from the caller, unlike
        // setProgressWithAnimation, which always uses 1500.
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the paint set to stroke, drawOval on the square bounds draws the full background
        // ring.
        canvas.drawOval(arcBounds, backgroundPaint);
        // Example: progress 25 with max 100 gives a sweep of 90 degrees, a quarter turn clockwise
        // from the top.
        float sweepAngle = 360f * progress / max;
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = getSuggestedMinimumHeight();
        int defaultWidth = getSuggestedMinimumWidth();
        int h = View.getDefaultSize(defaultHeight, heightMeasureSpec);
        int w = View.getDefaultSize(defaultWidth, widthMeasureSpec);
        // Taking the smaller side keeps the view square, so the oval drawn in it is a circle.
        int fitTo = Math.min(w, h);
        this.setMeasuredDimension(fitTo, fitTo);
        // Insetting by half the stroke keeps the whole stroke inside the view; for a 200 px side
        // and stroke 4 the bounds run from 2 to 198.
        arcBounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2,
                fitTo - strokeWidth / 2, fitTo - strokeWidth / 2);
    }

    public void setColor(int color) {
        this.color = color;
        backgroundPaint.setColor(withAlpha(color, 0.3f));
        progressPaint.setColor(color);
        invalidate();
        // A colour change does not affect the size; the layout pass requested here only runs
        // onMeasure again.
        requestLayout();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, StringResolver.resolve("", ""), progress);
        anim.setDuration(1500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        // The arc bounds depend on the stroke width and are only recomputed in onMeasure, so a new
        // layout pass is needed.
        requestLayout();
    }
}
