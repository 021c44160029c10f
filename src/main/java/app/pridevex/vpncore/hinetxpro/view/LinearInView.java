/*
 * Draws a smooth line chart of the most recent samples, held in a queue capped at maxValues that
 * drops the oldest entry when full. Each addValue keeps a snapshot of the list before and after
 * the change, and startAnimation moves animFraction from 0 to 1 so buildPath draws every slot
 * partway between its old and new value. scaleMode 0 keeps a fixed minValue to maxValue range and
 * rejects values outside it, while mode 1 recomputes the range from the data on each add.
 * onSizeChanged sets the drawing bounds, and recalcScale turns them and the range into per-slot x
 * spacing and a y scale. drawMode picks line, fill or both in onDraw.
 */
package app.pridevex.vpncore.hinetxpro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.StringResolver;
import app.pridevex.vpncore.hinetxpro.R;

public class LinearInView extends View {

    public LinearInView(final Context context) {
        super(context);
        // Field initialisers run after super(context) and before this call, so the paints built in
        // init already see the default colours and line width.
        init();
    }

    public void addValue(final float value) {

        // In fixed mode a value outside the range would be drawn outside the bounds, so it is
        // rejected before anything changes.
        if (scaleMode == 0 && (value < minValue || value > maxValue)) {
            throw new IllegalArgumentException(StringResolver.resolve("", ""));
        }

        // The snapshot must come before the queue changes, because it is the starting point of the
        // animation.
        previousValues = copyValues();

        if (values.size() == maxValues) {
            // Keeps the size at maxValues; the queue is filled to that size on reset, so after the
            // first add it always stays full.
            values.poll();
        }

        values.add(value);
        // Old and new lists have the same size, so slot i animates from the old value there to the
        // new one. Example: [1, 2, 3] plus 4 gives previous [1, 2, 3] and current [2, 3, 4]; at
        // fraction 0.5, slot 0 is drawn at 1.5.
        currentValues = copyValues();

        if (scaleMode == 1) {
            // Runs after both snapshots exist, because auto scaling must cover both the old and
            // the new values during the animation.
            recalcScale();
        }

        startAnimation();

    }

    public final Path buildPath(boolean fill) {

        // The fill path runs half a line width below the bottom so the area still reaches under
        // the line at its lowest points.
        final int adj = lineWidth / 2;
        final Path path = new Path();

        if (fill) {
            path.moveTo(bounds.left, bounds.bottom + adj);
        }

        float ctrlX, ctrlY;
        float prevX = bounds.left;
        float prevY = bounds.bottom;

        for (int i = 0; i < currentValues.size(); i++) {

            final float prevAnimVal = (Float) previousValues.get(i);
            final float animVal = prevAnimVal + ((Float) currentValues.get(i) - prevAnimVal) * animFraction;

            final float x = bounds.left + xStep * i;
            // The y axis grows downward, so larger values are drawn higher. Example: bounds height
            // 100 with range 0 to 1 gives yScale 100, and 0.5 lands 50 px above the bottom.
            final float y = bounds.bottom - (animVal - minValue) * yScale;

            // For a fill, the first point joins the bottom-left corner with a straight line; for a
            // line alone, the path starts at the point.
            if (i == 0) {
                if (fill) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                }
            } else {
                // Both control points share the midpoint x, the first at the previous height and
                // the second at the new one, so each segment leaves and arrives flat and the curve
                // reads as a smooth step.
                ctrlX = prevX + (x - prevX) * 0.5f;
                ctrlY = prevY;
                path.cubicTo(ctrlX, ctrlY, ctrlX, y, x, y);
            }

            prevX = x;
            prevY = y;

        }

        if (fill) {
            // Closing at the bottom-right lets drawPath fill the area under the curve.
            path.lineTo(bounds.right, bounds.bottom + adj);
        }

        return path;

    }

    public final void updateBounds(final int width, final int height) {

        // The left and top edges are inset by twice the line width plus padding, while the right
        // and bottom edges use one line width.
        final int left = lineWidth * 2 + getPaddingLeft();
        final int top = lineWidth * 2  + getPaddingTop();
        final int right = width - getPaddingRight() - lineWidth;
        final int bottom = height - getPaddingBottom() - lineWidth;

        bounds = new RectF(left, top, right, bottom);

    }

    public final void recalcScale() {

        // Bounds stay null until the first onSizeChanged; until then both steps are zero.
        if (bounds != null) {

            if (scaleMode == 1) {

                for (int i = 0; i < currentValues.size(); i++) {

                    final float prevVal = (Float) previousValues.get(i);
                    final float val = (Float) currentValues.get(i);

                    if (i == 0) {
                        // The first slot starts the range from its own old and new values instead
                        // of from stale minValue and maxValue.
                        minValue = Math.min(val, prevVal);
                        maxValue = Math.max(val, prevVal);
                    } else {
                        minValue = Math.min(minValue, val);
                        maxValue = Math.max(maxValue, val);
                        minValue = Math.min(minValue, prevVal);
                        maxValue = Math.max(maxValue, prevVal);
                    }
                }

            }

            // Dividing by maxValues - 1 puts the first slot on the left edge and the last on the
            // right edge; the minimum of 3 means the divisor is at least 2.
            xStep = bounds.width() / (maxValues - 1);
            // A flat range gives yScale 0, so every point sits on the bottom edge instead of
            // dividing by zero.
            yScale = maxValue > minValue ? bounds.height() / (maxValue - minValue) : 0;

        } else {
            xStep = yScale = 0;
        }

    }

    public void reset() {
        resetValues();
        invalidate();
    }

    public void setMaxValue(final float maxValue) {
        this.maxValue = maxValue;
        recalcScale();
        resetValues();
    }

    public void setMaximumNumberOfValues(final int maxValues) {
        // Fewer than three values is refused here, the same limit that readAttributes enforces.
        if (maxValues < 3) {
            throw new IllegalArgumentException(StringResolver.resolve("", ""));
        }
        // Changing the capacity changes the x spacing, and the reset below refills the queue at
        // the new size.
        this.maxValues = maxValues;
        recalcScale();
        resetValues();
    }

    public void setMinValue(final float minValue) {
        this.minValue = minValue;
        recalcScale();
        resetValues();
    }

    public void setScaleMode(final int scaleMode) {
        this.scaleMode = scaleMode;
        recalcScale();
        resetValues();
    }

    public final List copyValues() {
        return new ArrayList(values);
    }

    public final void readAttributes(final AttributeSet attrs) {

        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LinearInView, 0, 0);

        // Each attribute falls back to the current field value, so defaults come from the field
        // initialisers.
        scaleMode = typedArray.getInteger(R.styleable.LinearInView_scaleMode, scaleMode);
        lineColor = typedArray.getColor(R.styleable.LinearInView_lineColor, lineColor);
        fillColor = typedArray.getColor(R.styleable.LinearInView_fillColor, fillColor);
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.LinearInView_lineWidth, lineWidth);
        drawMode = typedArray.getInteger(R.styleable.LinearInView_drawMode, drawMode);

        // The range is read only in fixed mode; in auto mode it is derived from the data.
        if (scaleMode == 0) {
            minValue = typedArray.getFloat(R.styleable.LinearInView_minValue, minValue);
            maxValue = typedArray.getFloat(R.styleable.LinearInView_maxValue, maxValue);
        }

        // The layout preview gets 3 values and a running app 10, unless the layout sets maxValues.
        final int defaultMaxValues = isInEditMode() ? 3 : 10;

        maxValues = typedArray.getInteger(R.styleable.LinearInView_maxValues, defaultMaxValues);
        animDuration = typedArray.getInteger(R.styleable.LinearInView_animDuration, animDuration);

        if (maxValues < 3) {
            throw new IllegalArgumentException(StringResolver.resolve("", ""));
        }

        typedArray.recycle();

    }

    public final float dpToPx(final float dp) {
        // Converts with the screen density; for example 3 dp at density 2.0 gives 6 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Alternating minimum and maximum gives a zigzag so the chart is visible in the layout
     * preview.
     */
    public final void fillEditModeValues() {
        values = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maxValues; i++) {
            if (i % 2 == 0) {
                values.add(minValue);
            } else {
                values.add(maxValue);
            }
        }
    }

    public final void fillValues() {
        values = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maxValues; i++) {
            // Starting full of minimum values keeps the queue at capacity, which the add logic and
            // the index-by-index animation rely on.
            values.add(minValue);
        }
    }

    public final void resetValues() {
        if (isInEditMode()) {
            fillEditModeValues();
        } else {
            fillValues();
        }
        // Equal snapshots mean the next draw shows no leftover motion.
        previousValues = copyValues();
        currentValues = copyValues();
    }

    public final void initPaints() {

        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);

        // Round caps only in line-only mode.
        if (drawMode == 0) {
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        linePaint.setStrokeWidth(lineWidth);

        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

    }

    public final void init() {
        initPaints();
        resetValues();
    }

    public List previousValues;
    public List currentValues;

    public Paint linePaint;
    public Paint fillPaint;
    public RectF bounds;

    public int maxValues = 10;
    public int lineColor = 0xFF78C257;
    public int lineWidth = (int) dpToPx(3);
    /**
     * Same RGB as the line colour with alpha 0x80, so the fill is about half transparent.
     */
    public int fillColor = 0x8078C257;

    public int animDuration = 200;
    /**
     * 1 means the animation is finished, so a draw before any animation shows the current values
     * as they are.
     */
    public float animFraction = 1f;

    public float xStep = 0;
    public float yScale = 0;

    public float minValue = 0;
    public float maxValue = 1;

    public int scaleMode = 0;
    public int drawMode = 0;

    public Queue values;

    public final void startAnimation() {

        // Each addValue starts a new animator; its updates set animFraction and redraw, and
        // buildPath reads the fraction.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                animFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        valueAnimator.setDuration(animDuration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();

    }

    @Override
    public void onDraw(final Canvas canvas) {

        super.onDraw(canvas);

        // drawMode 1 or 2 draws the fill, 0 or 2 draws the line; the fill goes first so the line
        // stays on top.
        if (!values.isEmpty()) {
            if (drawMode == 1 || drawMode == 2) {
                canvas.drawPath(buildPath(true), fillPaint);
            }
            if (drawMode == 0 || drawMode == 2) {
                canvas.drawPath(buildPath(false), linePaint);
            }
        }

    }

    @Override
    public void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {

        // The bounds must be updated before recalcScale, which reads them to compute the spacing
        // and scale.
        updateBounds(width, height);
        recalcScale();

    }

    public LinearInView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so the paints and the initial values use the layout's
        // settings.
        readAttributes(attrs);
        init();
    }

}
