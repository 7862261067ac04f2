/*
 * Shows a wheel value and lets a drag on it steer that wheel. Touches stay with the normal click
 * handling until a sideways move passes the touch slop; from then until the next down every event
 * is copied into the wheel's coordinates and handed to it. Text and image are alternatives, and a
 * rotation is always applied to both.
 */
package com.bq.camera3.camera.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Round indicator shown next to a {@link DottedWheel} with the wheel's current value, either as
 * text (zoom, for example "2.0x") or as an image (bokeh level). Rotations follow the device with
 * a short animation.
 */
public class WheelValueIndicator extends FrameLayout {

    private static final int ROTATION_ANIMATION_MS = 300;

    private final TextView valueText;
    private final ImageView valueImage;
    private DottedWheel associatedWheel;
    /**
     * X of the last down, in indicator coordinates, which the slop is measured from.
     */
    private float downX;
    /**
     * Set once a drag goes to the wheel and cleared only on the next down, so the rest of that
     * gesture, its up included, never reaches the click handling.
     */
    private boolean turningWheel;

    public WheelValueIndicator(Context context) {
        this(context, null);
    }

    public WheelValueIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelValueIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextColor(Color.WHITE);
        valueImage = new ImageView(context);
        // Text shows first; the image appears only after setValueImage.
        valueImage.setVisibility(GONE);
        addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(valueImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The wheel whose value this indicator shows; a sideways drag that starts on the indicator
     * opens the wheel and turns it, a tap stays a click.
     */
    public void setAssociatedWheel(DottedWheel wheel) {
        this.associatedWheel = wheel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            turningWheel = false;
        }
        // Only horizontal distance counts, so a vertical drag of any length stays with the
        // indicator; nothing is handed on without a wheel or while disabled.
        if (!turningWheel && action == MotionEvent.ACTION_MOVE && associatedWheel != null && isEnabled()
                && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            turningWheel = true;
            // Drops the pending long press and the pressed look, and the wheel then gets a made-up
            // down at the current position so its gesture starts where the drag is now.
            cancelLongPress();
            setPressed(false);
            associatedWheel.setVisibility(VISIBLE);
            handOn(event, MotionEvent.ACTION_DOWN);
        }
        if (!turningWheel) {
            return super.onTouchEvent(event);
        }
        // The move that crossed the slop is handed on as well, right after that down.
        handOn(event, action);
        return true;
    }

    private void handOn(MotionEvent event, int action) {
        MotionEvent handed = MotionEvent.obtain(event);
        handed.setAction(action);
        // getX and getY include translation; this shift maps indicator coordinates into the
        // wheel's when both views have the same parent.
        handed.offsetLocation(getX() - associatedWheel.getX(), getY() - associatedWheel.getY());
        associatedWheel.onTouchEvent(handed);
        // The copy made by obtain goes back to the pool once the wheel has handled it.
        handed.recycle();
    }

    /**
     * Shows the value as text and hides the image.
     */
    public void setTextValue(String text) {
        valueText.setText(text);
        valueText.setVisibility(VISIBLE);
        valueImage.setVisibility(GONE);
    }

    /**
     * Shows the value as a drawable resource and hides the text.
     */
    public void setValueImage(int resId) {
        valueImage.setImageResource(resId);
        valueImage.setVisibility(VISIBLE);
        valueText.setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        valueText.setEnabled(enabled);
        valueImage.setEnabled(enabled);
    }

    /**
     * Turns the content to the given device rotation in degrees, taking the shorter way round.
     */
    public void setRotationWithAnimation(int rotation) {
        View content = valueText.getVisibility() == VISIBLE ? valueText : valueImage;
        float current = content.getRotation();
        // delta is the signed turn in [-180, 180): from 350 to 0 it is ((-350 % 360) + 540) % 360
        // - 180 = 10, so the target is 360, not 0, and the content turns 10 degrees instead of
        // 350.
        float delta = ((rotation - current) % 360 + 540) % 360 - 180;
        float target = current + delta;
        // Both views get the same target, so switching between text and image keeps the
        // orientation.
        valueText.animate().rotation(target).setDuration(ROTATION_ANIMATION_MS).start();
        valueImage.animate().rotation(target).setDuration(ROTATION_ANIMATION_MS).start();
    }
}
