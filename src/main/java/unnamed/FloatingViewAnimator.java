/*
 * Drives a floating overlay view that copies a target view's pixels and follows a pointer during a
 * drag, building on the draglistview DragItem base. animateFrom snapshots and sizes the overlay,
 * then either animates an offset down to zero or keeps a fixed delta between pointer and target
 * centre. moveTo tracks raw pointer coordinates, and updatePosition writes the overlay's X and Y
 * from them. animateTo animates from the tracked centre to a destination view's centre, and reset
 * hides the overlay. Positions are kept as centres and turned into top-left coordinates by
 * subtracting half the measured size.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.woxthebox.draglistview.DragItem;

import app.pridevex.vpncore.hinetxpro.R;

public class FloatingViewAnimator extends DragItem {

    /**
     * Created hidden through reset. It only becomes visible in show, which animateFrom calls
     * first.
     */
    public View overlay;
    public View target;
    /**
     * Chooses between the animated and the fixed-delta branch in animateFrom.
     */
    public boolean animateOnShow = true;
    /**
     * When an axis flag is false, moveTo pins that axis to the target centre and updatePosition
     * leaves it untouched.
     */
    public boolean animateX = true;
    public boolean animateY = true;

    // fields used during drag and drop animation
    public float currentX;
    public float currentY;
    public float targetX;
    public float targetY;
    public float deltaX;
    public float deltaY;
    public float offsetX;
    public float offsetY;
    public float paddingX;
    public float paddingY;

    public FloatingViewAnimator(Context context) {
        super(context, R.layout.drag_item);
        this.overlay = new View(context);
        reset();
    }

    public boolean isAnimateX() {
        return animateX;
    }

    public boolean isAnimateY() {
        return animateY;
    }

    public void animateTo(final View target, AnimatorListenerAdapter listener) {
        onEndDragAnimation(overlay);
        // Simplifies to target.getX() plus half the target's width. A target at 100 that is 80
        // wide gives 100 - 0 + 40 = 140, its centre.
        float x = target.getX() - (overlay.getMeasuredWidth() - target.getMeasuredWidth()) / 2f + overlay.getMeasuredWidth() / 2f;
        float y = target.getY() - (overlay.getMeasuredHeight() - target.getMeasuredHeight()) / 2f + overlay.getMeasuredHeight() / 2f;
        // These two holders run from the current centre to the destination centre, on properties
        // of this object rather than of the overlay view.
        final PropertyValuesHolder translationXHolder = PropertyValuesHolder.ofFloat(StringResolver.resolve("", ""), currentX, x);
        final PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat(StringResolver.resolve("", ""), currentY, y);

        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, translationXHolder, translationYHolder);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(listener);

        animator.start();
    }

    public View getOverlay() {
        return overlay;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public void reset() {
        overlay.setVisibility(View.GONE);
        target = null;
    }

    public boolean isAnimateOnShow() {
        return animateOnShow;
    }

    public void onBindDragView(View target, View overlay) {
        final int width = target.getWidth();
        final int height = target.getHeight();
        // The target must already be laid out with a non-zero size, since createBitmap rejects
        // zero dimensions. target.draw copies its current pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        target.draw(canvas);
        overlay.setBackground(new BitmapDrawable(target.getResources(), bitmap));
    }

    public void onEndDragAnimation(View overlay) {

    }

    public void onMeasureDragView(View target, View overlay) {
        final int width = target.getMeasuredWidth();
        final int height = target.getMeasuredHeight();
        overlay.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // EXACTLY specs force the overlay's measured size to equal the target's, which the centre
        // formulas rely on.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(target.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(target.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }

    public void onStartDragAnimation(View overlay) {

    }

    public void setOffsetY(float offsetY) {
        // Each assignment repositions the overlay at once, so repeated updates move it frame by
        // frame.
        this.offsetY = offsetY;
        updatePosition();
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        updatePosition();
    }

    public void setAnimateX(boolean animateX) {
        this.animateX = animateX;
    }

    public void setAnimateY(boolean animateY) {
        this.animateY = animateY;
    }

    /**
     * With animateX and deltaX 20, a raw X of 300 puts the centre at 320.
     */
    public void moveTo(float rawX, float rawY) {
        if (animateX) {
            currentX = rawX + deltaX;
        } else {
            currentX = targetX;
            // The overlay is placed directly here because updatePosition skips an axis whose
            // animate flag is false.
            overlay.setX(currentX - overlay.getMeasuredWidth() / 2f);
        }

        if (animateY) {
            currentY = rawY + deltaY;
        } else {
            currentY = targetY;
            overlay.setY(currentY - overlay.getMeasuredHeight() / 2f);
        }

        updatePosition();
    }

    public void setAnimateOnShow(boolean animateOnShow) {
        this.animateOnShow = animateOnShow;
    }

    public final void show() {
        overlay.setVisibility(View.VISIBLE);
    }

    public void animateFrom(final View target, float initialX, float initialY) {
        show();
        this.target = target;
        onBindDragView(target, overlay);
        onMeasureDragView(target, overlay);
        onStartDragAnimation(overlay);

        // The snapshot, measurement and start hook must run before this, because the formula reads
        // the overlay's measured size.
        targetX = target.getX() - (overlay.getMeasuredWidth() - target.getMeasuredWidth()) / 2f + overlay.getMeasuredWidth() / 2f;
        targetY = target.getY() - (overlay.getMeasuredHeight() - target.getMeasuredHeight()) / 2f + overlay.getMeasuredHeight() / 2f;
        if (animateOnShow) {
            // Zero deltas make the centre follow the pointer. Target centre 140 and initial X 300
            // give offsetX -160, so the overlay first covers the target at 140. The animator then
            // runs two properties of this object from those offsets to zero.
            deltaX = 0;
            deltaY = 0;
            moveTo(initialX, initialY);
            setOffsetX(targetX - initialX);
            setOffsetY(targetY - initialY);


            final PropertyValuesHolder translationXHolder = PropertyValuesHolder.ofFloat(StringResolver.resolve("", ""), offsetX, 0);
            final PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat(StringResolver.resolve("", ""), offsetY, 0);

            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, translationXHolder, translationYHolder);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(ANIMATION_DURATION);

            animator.start();
        } else {
            // The fixed delta keeps the target's place relative to the pointer. Target 140 and
            // initial 300 give delta -160, so a pointer at 310 puts the centre at 150.
            deltaX = targetX - initialX;
            deltaY = targetY - initialY;
            moveTo(initialX, initialY);
        }
    }


    public final void updatePosition() {
        if (animateX) {
            overlay.setX(currentX + paddingX + offsetX - overlay.getMeasuredWidth() / 2f);
        }
        if (animateY) {
            overlay.setY(currentY + paddingY + offsetY - overlay.getMeasuredHeight() / 2f);
        }
        // Requests a redraw at the new position.
        overlay.invalidate();
    }
}
