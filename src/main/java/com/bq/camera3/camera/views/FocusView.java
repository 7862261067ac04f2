package com.bq.camera3.camera.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.infinix.bqcamera.R;

/**
 * Class that extends {@link View} and manages the focus information.
 * <p/>
 * Draws the focus rectangle and exposure lock icon in the position of touch, and clears them if they are not pressed
 * for a certain amount of seconds.
 */
public class FocusView extends View {

    private Paint focusPaint;
    private Paint aeLockPaint;
    private Paint dashPaint;
    private Handler hideHandler;
    private Runnable hideRunnable;
    private Handler dimHandler;
    private Runnable dimRunnable;

    private float focusSize;
    private float pointLength;
    private float aeLockSize;
    private float iconPadding;

    private final float touchPadding;
    private float focusX;
    private float focusY;
    private float exposureX;
    private float exposureY;

    private ViewPropertyAnimator fadeAnimator;
    private int orientation;
    private boolean exposureLocked;
    private boolean focusingVisible;
    private boolean focusActive;
    private final Drawable aeLockDrawable;
    private final Rect drawableBounds = new Rect();

    private OnVisibilityChangeListener visibilityListener;
    private boolean drawBlocked = false;
    private float lockIconRotation = -35;
    private final int initialIconSize;
    private final int finalIconSize;
    private int lockIconCurrentSize;

    /**
     * View constructor needed for XML inflation
     *
     * @param context  The current context
     * @param attrSet  The attributes passed for creating the View
     */
    public FocusView(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        int focusGreen = getResources().getColor(R.color.focus_view_success, null);
        int focusing = getResources().getColor(R.color.focus_view_focusing, null);

        focusSize = getResources().getDimension(R.dimen.focus_view_size);
        pointLength = getResources().getDimension(R.dimen.focus_view_point_length);
        aeLockSize = getResources().getDimension(R.dimen.focus_view_ae_lock_size);
        iconPadding = getResources().getDimension(R.dimen.focus_view_padding);
        float strokeWidth = getResources().getDimension(R.dimen.focus_view_stroke);
        // Converts 12dp to pixels for the touch margin around both indicators. For example, at
        // density 3.0 it is 36px.
        touchPadding = 12 * getResources().getDisplayMetrics().density; //12dp
        initialIconSize = getResources().getDimensionPixelSize(R.dimen.focus_view_lock_focus_icon_size_initial);
        finalIconSize = getResources().getDimensionPixelSize(R.dimen.focus_view_lock_focus_icon_size_final);
        lockIconCurrentSize = initialIconSize;

        focusPaint = new Paint();
        focusPaint.setStrokeWidth(strokeWidth);
        focusPaint.setColor(focusing);
        focusPaint.setAntiAlias(true);
        focusPaint.setStyle(Paint.Style.STROKE);

        focusPaint.setShadowLayer(1.5f, 0.0f, 0.0f, Color.GRAY);
        // Shadow layers on stroked shapes need software rendering, so the whole view is put on a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, focusPaint);

        aeLockPaint = new Paint();
        aeLockPaint.setStrokeWidth(strokeWidth);
        aeLockPaint.setColor(focusGreen);
        aeLockPaint.setAntiAlias(true);
        aeLockPaint.setStyle(Paint.Style.STROKE);

        aeLockPaint.setShadowLayer(1.5f, 0.0f, 0.0f, Color.GRAY);
        // Only changes the layer paint. The view stays software-rendered, so the shadow on
        // aeLockPaint is drawn too.
        setLayerType(View.LAYER_TYPE_SOFTWARE, aeLockPaint);

        dashPaint = new Paint();
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(focusing);
        dashPaint.setAntiAlias(true);

        aeLockDrawable = getResources().getDrawable(R.drawable.ic_ae_lock, null);
    }

    /**
     * Shows the Focus view.
     */
    public void showFocus() {
        invalidate();
        // Drops any pending scheduled hide, so an earlier scheduleHide cannot fade out the view
        // that is being shown now.
        cancelHide();
        fadeIn();
    }

    /**
     * Changes touched area to focusing
     */
    public void startFocusing() {
        focusActive = true;
        // The dashed ring is drawn only while focusingVisible is true. It is cleared by reset() or
        // when a fade-out ends.
        setFocusingVisible(true);
        invalidate();
    }

    /**
     * Blocks the canvas drawing of the FocusView object
     *
     * @param blocked  True for passing to blocked state, false otherwise
     */
    public void setDrawBlocked(boolean blocked) {
        drawBlocked = blocked;
        invalidate();
    }

    /**
     * Focusing done.
     * Hides the focus view
     */
    public void stopFocusing() {
        // Cancels pending hides before starting the fade-out. hideFocus also cancels any pending
        // dim.
        cancelHide();
        hideFocus();
        // After this, isPointInTouchArea and isPointInFocusRing return false until startFocusing
        // runs again.
        focusActive = false;
        invalidate();
    }

    /**
     * Resets everything to initial values
     */
    public void reset() {
        focusActive = false;
        // -35 and initialIconSize are the unlocked end values that animateLockFocusIcon checks.
        // Resetting them here makes the next unlock call a no-op.
        lockIconRotation = -35;
        lockIconCurrentSize = initialIconSize;
        setFocusLocked(false);
        setFocusingVisible(false);
        invalidate();
    }

    /**
     * Sets the position of the focus view
     *
     * @param x  X coordinate
     * @param y  Y coordinate
     */
    public void setFocusPosition(float x, float y) {
        // Moves the exposure circle to the touch point too. This does not invalidate, so the
        // caller must trigger a redraw.
        focusX = x;
        focusY = y;

        exposureX = x;
        exposureY = y;
    }

    /**
     * Sets the position of the auto exposure view
     *
     * @param x  X coordinate
     * @param y  Y coordinate
     */
    public void setExposurePosition(float x, float y) {
        exposureX = x;
        exposureY = y;

        invalidate();
    }

    /**
     * Sets the current screen orientation in degrees (0, 90, 180 or 270).
     *
     * @param deviceOrientation  the current screen orientation.
     */
    public void setOrientation(int deviceOrientation) {
        orientation = deviceOrientation;
        invalidate();
    }

    /**
     * Sets the view focus locked. When unlocking, the exposure is unlocked too.
     *
     * @param locked  True for setting focus lock animation, false otherwise
     */
    public void setFocusLocked(boolean locked) {
        // animateLockFocusIcon takes the inverted flag: true animates back to unlocked.
        animateLockFocusIcon(!locked);
        if (!locked) {
            // Unlocking focus always clears the exposure lock as well. Locking focus leaves the
            // exposure lock unchanged.
            setExposureLocked(false);
        }
        invalidate();
    }

    /**
     * Locks or unlocks the exposure.
     *
     * @param locked  True for locking edge line style, unlocking otherwise
     */
    public void setExposureLocked(boolean locked) {
        exposureLocked = locked;
        invalidate();
    }

    /**
     * Drawing dashed ring when focus is being applied
     *
     * @param visible  True for visible dash ring, false otherwise
     */
    private void setFocusingVisible(boolean visible) {
        focusingVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While blocked, nothing is drawn, but position and state updates are still kept for the
        // next frame.
        if (drawBlocked) {
            return;
        }

        // Draw lines square.
        // Upper.
        canvas.drawLine(focusX, focusY - focusSize, focusX, focusY - focusSize + pointLength, focusPaint);
        // Left.
        canvas.drawLine(focusX - focusSize, focusY, focusX - focusSize + pointLength, focusY, focusPaint);
        // Rigth.
        canvas.drawLine(focusX + focusSize, focusY, focusX + focusSize - pointLength, focusY, focusPaint);
        // Bottom.
        canvas.drawLine(focusX, focusY + focusSize, focusX, focusY + focusSize - pointLength, focusPaint);

        // Draw focus circle
        canvas.drawCircle(focusX, focusY, focusSize, focusPaint);

        // Draw exposure circle
        if (exposureLocked) {
            canvas.drawCircle(exposureX, exposureY, aeLockSize, aeLockPaint);
            drawExposureIcon(canvas);
        }

        if (focusingVisible) {
            drawFocusingRing(canvas);
        }
    }

    /**
     * Draw the dashed focusing ring depending on size, rotation and orientation
     *
     * @param canvas  The canvas to draw the ring
     */
    private void drawFocusingRing(Canvas canvas) {
        canvas.save();
        canvas.translate(focusX, focusY);

        // The ring's dash pattern turns with the device orientation. Any value other than 0, 90,
        // 180 or 270 uses lockIconRotation alone.
        switch (orientation) {
            case 0:
                canvas.rotate(lockIconRotation);
                break;
            case 90:
                canvas.rotate(lockIconRotation + 270);
                break;
            case 180:
                canvas.rotate(lockIconRotation + 180);
                break;
            case 270:
                canvas.rotate(lockIconRotation + 90);
                break;
            default:
                break;
        }

        // Centers the ring on the focus point. This uses integer division, so an odd size such as
        // 41 shifts the ring by 20px.
        canvas.translate(-lockIconCurrentSize / 2, -lockIconCurrentSize / 2);

        // The ring is split into four dashes of 80% and gaps of 20% of a quarter perimeter. For a
        // size of 100: perimeter ≈ 314.16, quarter ≈ 78.54, dash ≈ 62.83, gap ≈ 15.71. The effect
        // is rebuilt on every draw because the size is animated.
        double perimeter = 2 * Math.PI * (lockIconCurrentSize / 2f);
        float dashPart = (float) perimeter / 4;
        float dashSize = (float) (0.8 * dashPart);
        float gapSize = (float) (0.2 * dashPart);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dashSize, gapSize}, 0));
        canvas.drawOval(0, 0, lockIconCurrentSize, lockIconCurrentSize, dashPaint);
        canvas.restore();
    }

    /**
     * Draw the adpated bitwap depending on size and orientation
     *
     * @param canvas  The canvas to draw the bitmap
     */
    private void drawExposureIcon(Canvas canvas) {
        canvas.save();
        // Bounds stay at the origin. The icon is positioned by translating the canvas instead.
        drawableBounds.set(0, 0, aeLockDrawable.getIntrinsicWidth(), aeLockDrawable.getIntrinsicHeight());

        switch (orientation) {
            case 0:
                // Places the icon above the exposure circle, separated by aeLockSize plus
                // iconPadding, and centered horizontally.
                canvas.translate(exposureX - drawableBounds.width() / 2, exposureY - aeLockSize - drawableBounds.height() - iconPadding);
                break;
            case 90:
                // For the rotated cases, the translation targets the corner that becomes the
                // icon's top-left after rotation. This keeps the icon on the side facing up for
                // the user.
                canvas.translate(exposureX - aeLockSize - iconPadding - drawableBounds.height(), exposureY + drawableBounds.width() / 2);
                canvas.rotate(-90);
                break;
            case 180:
                canvas.translate(exposureX + drawableBounds.width() / 2, exposureY + aeLockSize + iconPadding + drawableBounds.height());
                canvas.rotate(180);
                break;
            case 270:
                canvas.translate(exposureX + aeLockSize + iconPadding + drawableBounds.height(), exposureY - drawableBounds.width() / 2);
                canvas.rotate(90);
                break;
            default:
                break;
        }

        aeLockDrawable.setBounds(drawableBounds);
        aeLockDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Sets the FocusView visibility listener
     *
     * @param listener  The listener class to set
     */
    public void setOnFocusViewChangeListener(OnVisibilityChangeListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Schedules the hiding of the focus view
     *
     * @param delayMillis  Delay for hiding focus view
     */
    public void scheduleHide(int delayMillis) {
        // The Handler is created lazily and bound to the looper of the first thread that calls
        // this.
        if (hideHandler == null) {
            hideHandler = new Handler();
        }
        if (hideRunnable == null) {
            // The same runnable instance is kept, so cancelHide and postDelayed always refer to
            // one object.
            hideRunnable = this::hideFocus;
        }
        // Only one hide can be pending at a time. Rescheduling restarts the delay.
        cancelHide();
        hideHandler.postDelayed(hideRunnable, delayMillis);
    }

    /**
     * Cancels the hiding of the focus view
     */
    public void cancelHide() {
        if (hideHandler != null) {
            // Removes everything posted to this handler. Only the hide runnable is ever posted to
            // it.
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Schedules the dimming of the focus view after focus has been set
     *
     * @param delayMillis  Delay for dimming focus view
     */
    public void scheduleDim(int delayMillis) {
        if (dimHandler == null) {
            dimHandler = new Handler();
        }
        if (dimRunnable == null) {
            dimRunnable = () -> dimFocus();
        }
        cancelDim();
        dimHandler.postDelayed(dimRunnable, delayMillis);
    }

    /**
     * Defines as non-opaque the the focus view
     */
    private void dimFocus() {
        // setDimmed(false) fades to 0.4 alpha, not to opaque.
        setDimmed(false);
    }

    /**
     * Cancels the dimming of the focus view
     */
    public void cancelDim() {
        if (dimHandler != null) {
            dimHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Gets the size of the exposure indicator
     *
     * @return Exposure indicator size
     */
    public float getExposureIndicatorSize() {
        return aeLockSize;
    }

    /**
     * Shows the object, applying a fading effect
     */
    private void fadeIn() {
        animateAlpha(true);
    }

    /**
     * Cancels the dimming if any, and starts the hiding animation
     */
    private void hideFocus() {
        cancelDim();
        cancelHide();
        // A view that is already GONE or INVISIBLE is not faded, so it does not flash at alpha 1
        // first.
        if (getVisibility() == VISIBLE) {
            animateAlpha(false);
        }
    }

    /**
     * Apply view fading animation
     *
     * @param showing  True if showing fading, false otherwise
     */
    private void animateAlpha(boolean showing) {
        if (fadeAnimator != null) {
            // Stops a running fade, so its end action cannot hide the view in the middle of a new
            // fade-in.
            fadeAnimator.cancel();
        }
        // The start alpha is forced, so every fade runs the full range from 0 to 1 or 1 to 0, even
        // if interrupted.
        float alpha = showing ? 0 : 1;
        setAlpha(alpha);

        fadeAnimator = animate()
                .alpha(showing ? 1 : 0)
                .withLayer()
                .setDuration(300)
                .setInterpolator(new FastOutLinearInInterpolator())
                .withStartAction(this::makeVisible)
                .withEndAction(() -> onFadeOut(showing));
    }

    /**
     * Make the object visible
     */
    private void makeVisible() {
        setVisibility(VISIBLE);
    }

    /**
     * Performs a number of cleanup operations to end an action.
     *
     * @param showing  True if showing, false otherwise
     */
    private void onFadeOut(boolean showing) {
        // Cleanup runs only when a fade-out ends. It clears the locks and the ring, then hides the
        // view.
        if (!showing) {
            setExposureLocked(false);
            setFocusLocked(false);
            setFocusingVisible(false);
            setVisibility(GONE);
        }
    }

    /**
     * Fades the focus view between opaque and translucent
     *
     * @param dimmed  False to fade to translucent, true to fade back to opaque
     */
    public void setDimmed(boolean dimmed) {
        // Returns early if the alpha already equals the animation's target. This uses an exact
        // float comparison, so mid-animation values do not return early.
        if ((dimmed && getAlpha() == 1f) || (!dimmed && getAlpha() == 0.4f)) {
            return;
        }
        float alpha = dimmed ? 0.4f : 1f;
        setAlpha(alpha);
        // Jumps to the start alpha and animates to the other value over 500ms. dimmed=true goes
        // from 0.4 to 1.
        animate().alpha(dimmed ? 1 : 0.4F).withLayer().setDuration(500).setInterpolator(new FastOutLinearInInterpolator());
    }

    /**
     * Returns the current rotation value.
     *
     * @return Current rotation
     */
    public float getLockFocusIconRotation() {
        return lockIconRotation;
    }

    /**
     * Sets the current rotation value.
     *
     * @param rotation  Rotation value to set
     */
    public void setLockFocusIconRotation(float rotation) {
        lockIconRotation = rotation;
        invalidate();
    }

    /**
     * Gets the current size of the Lock focus icon
     *
     * @return The size of the icon
     */
    public int getLockFocusIconCurrentSize() {
        return lockIconCurrentSize;
    }

    /**
     * Sets the current size of the Lock focus icon
     *
     * @param currentSize  The size to set
     */
    public void setLockFocusIconCurrentSize(int currentSize) {
        lockIconCurrentSize = currentSize;
        invalidate();
    }

    /**
     * Apply animations to the icon that is shown when the focus is locked. It rotates and changes the size
     *
     * @param focusLocked  true to animate back to the unlocked state, false to animate to the locked state
     */
    private void animateLockFocusIcon(boolean focusLocked) {
        // Skips when already at the target end state: rotation -35 is unlocked, rotation 45 is
        // locked. From a mid-animation value, it restarts from the end point.
        if (focusLocked && lockIconRotation == -35 || !focusLocked && lockIconRotation == 45) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // The property names reach get/setLockFocusIconRotation and
        // get/setLockFocusIconCurrentSize by reflection. Renaming those methods breaks the
        // animation.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "lockFocusIconRotation", focusLocked ? 45 : -35, focusLocked ? -35 : 45);
        ObjectAnimator sizeAnimator = ObjectAnimator.ofInt(this, "lockFocusIconCurrentSize", focusLocked ? finalIconSize : initialIconSize, focusLocked ? initialIconSize : finalIconSize);
        animatorSet.playTogether(rotationAnimator, sizeAnimator);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.start();
    }

    /**
     * Returns whether a touch (motion event) point is inside the white square or circle area of
     * the focus or exposure indicator
     *
     * @param point  touch point to check
     * @return true     the point is in the touch area
     * false    the point is outside the touch area
     */
    public boolean isTouchInFocusArea(PointF point) {
        return isPointInTouchArea(point.x, point.y);
    }

    /**
     * Performs a comprobation of the touched point based on current xy coordinates
     *
     * @param x  The X coordinate of the point being tested for containment
     * @param y  The Y coordinate of the point being tested for containment
     * @return true if the specified x,y coordinates are inside this RectF.
     * and the caller wants to accept the touch event,
     * false otherwise
     */
    public boolean isPointInTouchArea(float x, float y) {
        // Each indicator's box is enlarged by touchPadding on every side. The result is always
        // false while focusActive is false.
        RectF focusRectF = new RectF(focusX - focusSize - touchPadding, focusY - focusSize - touchPadding, focusX + focusSize + touchPadding, focusY + focusSize + touchPadding);
        RectF aeRectF = new RectF(exposureX - aeLockSize - touchPadding, exposureY - aeLockSize - touchPadding, exposureX + aeLockSize + touchPadding, exposureY + aeLockSize + touchPadding);
        return focusActive && (focusRectF.contains(x, y) || aeRectF.contains(x, y));
    }

    /**
     * Performs a comprobation of the touched point based on current xy coordinates of the inner part of focus ring
     *
     * @param x  The X coordinate of the point being tested for containment
     * @param y  The Y coordinate of the point being tested for containment
     * @return true if the specified x,y coordinates are inside this RectF.
     * and the caller wants to accept the touch event,
     * false otherwise
     */
    public boolean isPointInFocusRing(float x, float y) {
        // Uses the ring's bounding box without the touch padding, so the area is smaller than in
        // isPointInTouchArea.
        RectF focusRectF = new RectF(focusX - focusSize, focusY - focusSize, focusX + focusSize, focusY + focusSize);
        return focusActive && focusRectF.contains(x, y);
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener is notified on every call, even if the visibility did not change.
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public interface OnVisibilityChangeListener {

        void onVisibilityChanged(int visibility);
    }
}
