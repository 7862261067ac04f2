/*
 * Draws the shutter from two values and animates them: morph moves the inner shape between its
 * round idle look (0) and its square look (1), and innerScale shrinks it during a press or
 * capture. The mode and the enabled state pick the inner colour. The public calls only start,
 * cancel or reset two ValueAnimators, whose update listeners write those fields and invalidate,
 * and onDraw derives every size from them and the pressed state on each frame.
 */
package com.bq.camera3.camera.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The round shutter button shared by the photo, video, slow motion and panorama modes. It draws
 * an outer ring and an inner shape: a white disc for photo, a red disc for video (blue for slow
 * motion) that morphs into a rounded square while recording, and for panorama a disc that turns
 * into a square while the sweep is in progress. Presses and captures shrink the inner shape
 * briefly; when such an animation ends the photo-button listener is told.
 */
public class ShutterButton extends View {

    /** Told when a press or capture animation of the photo button has ended. */
    public interface AnimationPhotoButtonPressedListener {
        void onAnimationPhotoButtonPressed();
    }

    private enum Mode { PHOTO, VIDEO, SLOW_MOTION, PANORAMA }

    /**
     * Length of each half of a press animation; the full shrink-and-restore takes twice this, 300
     * ms.
     */
    private static final int PRESS_ANIMATION_MS = 150;
    private static final int MORPH_ANIMATION_MS = 300;
    /**
     * Used as is for finger presses (0.8) and squared for captures (0.64); onDraw also applies it
     * while the view is in the pressed state.
     */
    private static final float PRESSED_SCALE = 0.8f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF innerRect = new RectF();

    private Mode mode = Mode.PHOTO;
    /** 0 is the round idle shape, 1 the square recording / in-progress shape. */
    private float morph;
    /** Scale of the inner shape, below 1 while a press animation runs. */
    private float innerScale = 1f;
    /**
     * Kept so that a new morph or a reset can cancel the running one; null until the first
     * animated morph.
     */
    private ValueAnimator morphAnimator;
    private ValueAnimator pressAnimator;
    private AnimationPhotoButtonPressedListener animationPhotoButtonPressedListener;

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.FILL);
        // Being clickable gives the view the pressed state that onDraw reads and
        // drawableStateChanged reacts to.
        setClickable(true);
        updateInnerColor();
    }

    public void setAnimationPhotoButtonPressedListener(AnimationPhotoButtonPressedListener listener) {
        this.animationPhotoButtonPressedListener = listener;
    }

    public void setPhotoMode() {
        setMode(Mode.PHOTO);
    }

    public void setVideoMode() {
        setMode(Mode.VIDEO);
    }

    public void setSlowMotionMode() {
        setMode(Mode.SLOW_MOTION);
    }

    public void setPanoramaMode() {
        setMode(Mode.PANORAMA);
    }

    private void setMode(Mode mode) {
        this.mode = mode;
        updateInnerColor();
        invalidate();
    }

    /**
     * Puts the button back to the idle photo look: round, full size, not pressed.
     */
    public void prepareForPhoto() {
        // The animators are cancelled before the fields are reset, so no later update from them
        // can overwrite the idle values; cancelling a running press animator still runs its end
        // listener, which tells the photo-button listener.
        cancelAnimators();
        setPressed(false);
        morph = 0f;
        innerScale = 1f;
        setMode(Mode.PHOTO);
    }

    /**
     * Shrinks and restores the inner shape, as a finger press does.
     */
    public void animatePress() {
        runPressAnimation(PRESSED_SCALE);
    }

    /**
     * Shrinks and restores the inner shape further than a press, to show a capture.
     */
    public void animateCapture() {
        runPressAnimation(PRESSED_SCALE * PRESSED_SCALE);
    }

    public void animateToRecording(boolean animate) {
        morphTo(1f, animate, null);
    }

    public void animateToIdle(boolean animate, AnimatorListenerAdapter listener) {
        morphTo(0f, animate, listener);
    }

    public void showPanoramaInProgress(boolean animate) {
        morphTo(1f, animate, null);
    }

    public void showPanoramaStopped(boolean animate) {
        morphTo(0f, animate, null);
    }

    /**
     * Drops any running animation and shows the idle shape of the current mode at once.
     */
    public void resetState() {
        cancelAnimators();
        morph = 0f;
        innerScale = 1f;
        invalidate();
    }

    public boolean isAnimating() {
        // False before any animation was started, since both animators begin as null.
        return (morphAnimator != null && morphAnimator.isRunning())
                || (pressAnimator != null && pressAnimator.isRunning());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The gray disabled colour is chosen in updateInnerColor, so a change of the enabled state
        // has to recolour.
        updateInnerColor();
        invalidate();
    }

    private void morphTo(float target, boolean animate, AnimatorListenerAdapter listener) {
        // A running morph is stopped first and the new one starts from the current morph value, so
        // an interrupted morph turns back smoothly; cancelling also runs the end callback of any
        // listener it was given, so a listener passed to animateToIdle fires even when a later
        // morph cuts it short.
        if (morphAnimator != null) {
            morphAnimator.cancel();
        }
        if (!animate) {
            morph = target;
            invalidate();
            if (listener != null) {
                // Without animation the listener is still told at once, so a caller always gets
                // the end callback; it receives a null animator.
                listener.onAnimationEnd(null);
            }
            return;
        }
        morphAnimator = ValueAnimator.ofFloat(morph, target);
        morphAnimator.setDuration(MORPH_ANIMATION_MS);
        morphAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        morphAnimator.addUpdateListener(animation -> {
            morph = (float) animation.getAnimatedValue();
            invalidate();
        });
        if (listener != null) {
            morphAnimator.addListener(listener);
        }
        morphAnimator.start();
    }

    private void runPressAnimation(float scale) {
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
        // Runs 1, then scale, then back to 1 over 300 ms; for a capture that is 1, 0.64, 1.
        pressAnimator = ValueAnimator.ofFloat(1f, scale, 1f);
        pressAnimator.setDuration(PRESS_ANIMATION_MS * 2);
        pressAnimator.addUpdateListener(animation -> {
            innerScale = (float) animation.getAnimatedValue();
            invalidate();
        });
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The shape ends at full size even when cancelled midway, and every end, cancelled
                // ones included, notifies the photo-button listener.
                innerScale = 1f;
                invalidate();
                if (animationPhotoButtonPressedListener != null) {
                    animationPhotoButtonPressedListener.onAnimationPhotoButtonPressed();
                }
            }
        });
        pressAnimator.start();
    }

    private void cancelAnimators() {
        if (morphAnimator != null) {
            morphAnimator.cancel();
        }
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
    }

    private void updateInnerColor() {
        int color;
        switch (mode) {
            case VIDEO:
                color = Color.rgb(0xE5, 0x39, 0x35);
                break;
            case SLOW_MOTION:
                color = Color.rgb(0x1E, 0x88, 0xE5);
                break;
            case PANORAMA:
            case PHOTO:
            default:
                color = Color.WHITE;
                break;
        }
        // Disabled overrides every mode with gray.
        innerPaint.setColor(isEnabled() ? color : Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The button is drawn in the largest square inside the padding; a size of zero or less, as
        // before layout, draws nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Worked example for size 200: ring width 12 and ring radius 94, so the stroke stays
        // inside the square; the inner half-size is 100 - 24 = 76 at morph 0 with corner 76, which
        // draws a disc, and at morph 1 it is 76 * 0.55 = 41.8 with corner 41.8 * 0.25 ≈ 10.5, a
        // rounded square.
        float ringWidth = size * 0.06f;
        ringPaint.setStrokeWidth(ringWidth);
        canvas.drawCircle(cx, cy, size / 2f - ringWidth / 2f, ringPaint);

        // The inner shape goes from a disc (morph 0) to a smaller rounded square (morph 1).
        float pressedFactor = isPressed() ? PRESSED_SCALE : 1f;
        // Press animation and pressed state multiply, so a press animation while the button is
        // held bottoms out at 0.8 * 0.8 = 0.64 of the size.
        float half = (size / 2f - ringWidth * 2f) * (1f - 0.45f * morph) * innerScale * pressedFactor;
        float corner = half * (1f - 0.75f * morph);
        innerRect.set(cx - half, cy - half, cx + half, cy + half);
        canvas.drawRoundRect(innerRect, corner, corner, innerPaint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed-state changes arrive here, and onDraw reads isPressed, so the view must redraw.
        invalidate();
    }
}
